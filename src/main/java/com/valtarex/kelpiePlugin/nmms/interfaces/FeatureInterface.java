package com.valtarex.kelpiePlugin.nmms.interfaces;

import com.valtarex.kelpiePlugin.services.Nmm;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

/**
 * Common base of an NMM's features: the NMM hands each its settings element once, before first use.
 */
public interface FeatureInterface
{
    void init(Nmm nmm, Element initData) throws ExceptionRequestFailed;
}
