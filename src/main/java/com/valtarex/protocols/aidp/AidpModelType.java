package com.valtarex.protocols.aidp;

/**
 * This class is a container for various model types that can be communicated
 * with over the AIDP protocol.
 **/
public class AidpModelType
{
    /**
     * Valtarex DS CPS810
     **/
    public static final int VALTAREX_CPS810 = 1;

    /**
     * Valtarex DS Cps1610
     **/
    public static final int VALTAREX_CPS1610 = 2;

    /**
     * Valtarex DS Ds1800
     **/
    public static final int VALTAREX_DS1800 = 3;

    /**
     * Valtarex DS Dsr1161
     **/
    public static final int VALTAREX_DSR1161 = 4;

    /**
     * Valtarex DS Dsr2161
     **/
    public static final int VALTAREX_DSR2161 = 5;

    /**
     * Valtarex DS Dsr4160
     **/
    public static final int VALTAREX_DSR4160 = 6;

    /**
     * HP Board 1x1x16 for TL1000 with Single User KVM
     **/
    public static final int HP_1x1x16 = 7;

    /**
     * HP Board 3x1x16 for TL1000
     **/
    public static final int HP_3x1x16 = 8;

    /**
     * Valtarex DS EVR1000
     **/
    public static final int VALTAREX_A1000R = 9;

    /**
     * Valtarex DS EVR2000
     **/
    public static final int VALTAREX_A2000R = 10;

    /**
     * Valtarex DS EVR4000
     **/
    public static final int VALTAREX_A4000R = 11;

    /**
     * Dell dual OSCAR rackmount 16 port
     **/
    public static final int DELL_2161DS = 12;

    /**
     * IBM RCM_2161
     **/
    public static final int IBM_RCM2161 = 13;

    /**
     * Black Box Peppercon two user 1x8 KVM
     **/
    public static final int BLACK_BOX_KV120A_E = 14;

    /**
     * Black Box Peppercon dual user 8 port
     **/
    public static final int BLACK_BOX_KV121A_E = 15;

    /**
     * FSC KVM
     **/
    public static final int FSC_KVM_s21611 = 16;

    /**
     * FSC KVM
     **/
    public static final int FSC_KVM_s22611 = 17;

    /**
     * Valtarex DS DSR800
     **/
    public static final int VALTAREX_DSR800 = 18;

    /**
     * Valtarex DS DSR1010
     **/
    public static final int VALTAREX_DSR1010 = 19;

    /**
     * Valtarex DS DSR2010
     **/
    public static final int VALTAREX_DSR2010 = 20;

    /**
     * Valtarex DS DSR4010
     **/
    public static final int VALTAREX_DSR4010 = 21;

    /**
     * Black Box SCPS-8
     **/
    public static final int BLACK_BOX_SCPS_8 = 22;

    /**
     * Black Box SCPS-16
     **/
    public static final int BLACK_BOX_SCPS_16 = 23;

    /**
     * IBM CCM 48 for CCM1020
     **/
    public static final int IBM_CCM_48 = 24;

    /**
     * Branch kvm
     **/
    public static final int VALTAREX_BRANCH_KVM = 25;

    /**
     * Valtarex DSR1020
     **/
    public static final int VALTAREX_DSR1020 = 26;

    /**
     * Valtarex DSR2020
     **/
    public static final int VALTAREX_DSR2020 = 27;

    /**
     * Valtarex DSR4020
     **/
    public static final int VALTAREX_DSR4020 = 28;

    /**
     * Valtarex DSR8020
     **/
    public static final int VALTAREX_DSR8020 = 29;

    /**
     * Valtarex DSR1022
     **/
    public static final int VALTAREX_DSR1022 = 30;

    /**
     * Valtarex DSR1024
     **/
    public static final int VALTAREX_DSR1024 = 31;

    /**
     * Valtarex EVR1500
     **/
    public static final int VALTAREX_EVR1500 = 32;

    /**
     * Valtarex DSR8010
     **/
    public static final int VALTAREX_DSR8010 = 33;

    /**
     * EQUINOX single user CCM840
     **/
    public static final int EQUINOX_CCM840 = 34;

    /**
     * EQUINOX dual user CCM1640
     **/
    public static final int EQUINOX_CCM1640 = 35;

    /**
     * EQUINOX dual user CCM4850
     **/
    public static final int EQUINOX_CCM4850 = 36;

    /**
     * Valtarex CC series, single user CCM850
     **/
    public static final int EQUINOX_CCM850 = 37;

    /**
     * Valtarex CC series, dual user CCM1650
     **/
    public static final int EQUINOX_CCM1650 = 38;

    /**
     * Valtarex DS CPS820
     **/
    public static final int VALTAREX_CPS820 = 39;

    /**
     * Valtarex DS CPS1620
     **/
    public static final int VALTAREX_CPS1620 = 40;

    /**
     * Valtarex DS CPS4820
     **/
    public static final int VALTAREX_CPS4820 = 41;

    /**
     * Valtarex DS DVCREF
     **/
    public static final int VALTAREX_DVCREF = 42;

    /**
     * NECISics PC server
     **/
    public static final int NEC_IPF = 43;

    /**
     * IPMI Appliance
     **/
    public static final int IPMI_APPLIANCE = 44;

    /**
     * IBM ASM Appliance
     **/
    public static final int IBM_ASM = 45;

    /**
     * Dell DRAC 4 Appliance
     **/
    public static final int VALTAREX_DRAC4 = 46;

    /**
     * Compaq iLO Appliance
     **/
    public static final int COMPAQ_ILO = 47;

    /**
     * Valtarex DS DSR1030
     **/
    public static final int VALTAREX_DSR1030 = 48;

    /**
     * Valtarex DS DSR2030
     **/
    public static final int VALTAREX_DSR2030 = 49;

    /**
     * Valtarex DS DSR4030
     **/
    public static final int VALTAREX_DSR4030 = 50;

    /**
     * Valtarex DS DSR8030
     **/
    public static final int VALTAREX_DSR8030 = 51;

    /**
     * HP TL1600
     **/
    public static final int HP_1600 = 52;

    /**
     * HP TL4800
     **/
    public static final int HP_4800 = 53;

    /**
     * Valtarex CCM850
     **/
    public static final int VALTAREX_CCM850 = 54;

    /**
     * Valtarex CCM1650
     **/
    public static final int VALTAREX_CCM1650 = 55;

    /**
     * Valtarex CCM4850
     **/
    public static final int VALTAREX_CCM4850 = 56;

    /**
     * Dell NAUTILUS_2
     **/
    public static final int DELL_NAUTILUS_2 = 57;

    /**
     * Dell Nautilus_4
     **/
    public static final int DELL_NAUTILUS_4 = 58;

    /**
     * IBM Nautilus_2
     **/
    public static final int IBM_RCM_NAUTILUS_2 = 59;

    /**
     * IBM Nautilus_4
     **/
    public static final int IBM_RCM_NAUTILUS_4 = 60;

    /**
     * Valtarex DS DSR1031
     **/
    public static final int VALTAREX_DSR1031 = 61;

    /**
     * Valtarex DS DSR1032
     **/
    public static final int VALTAREX_DSR1032 = 62;

    /**
     * Valtarex DS DSR1034
     **/
    public static final int VALTAREX_DSR1034 = 63;

    /**
     * Valtarex DS DSR2035
     **/
    public static final int VALTAREX_DSR2035 = 64;

    /**
     * Valtarex DS DSR8035
     **/
    public static final int VALTAREX_DSR8035 = 65;

    /**
     * HP Board 2x1x16 NAUTILUS_2
     **/
    public static final int HP_2x1x16_NAUTILUS = 66;

    /**
     * HP Board 4x1x16 NAUTILUS_4
     **/
    public static final int HP_4x1x16_NAUTILUS = 67;

}
