package com.valtarex.kelpiePlugin.helpers;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.kelpiePlugin.KelpiePlugAddOn;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The host's (DSView's) system certificate and private key for a unit: those of the host server that manages it,
 * with which the plug-in speaks to the unit (ASMP, ADSAP2) and which the unit trusts once enrolled.
 */
public class DSViewCertHelper
{
    public X509Certificate getDSViewCertificate(Long unitOid) throws DSViewException
    {
        return (X509Certificate) KelpiePlugAddOn.getDSViewInterface().getUtilityService()
            .getSystemKeyEntry(unitOid.longValue()).getCertificate();
    }

    public PrivateKey getDSViewPrivateKey(Long unitOid) throws DSViewException
    {
        return KelpiePlugAddOn.getDSViewInterface().getUtilityService()
            .getSystemKeyEntry(unitOid.longValue()).getPrivateKey();
    }
}
