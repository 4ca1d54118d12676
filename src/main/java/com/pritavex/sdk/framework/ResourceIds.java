/*
 * Holds integer identifiers grouped by kind in nested classes, so other code can name each one by
 * field instead of by literal. No member has behaviour. Every field is static and, except the
 * three arrays, not final, so it can be read without an instance but is not a compile-time
 * constant and cannot be a switch case label. Within each kind the values form one unbroken run of
 * consecutive integers, yet field numbers do not follow value order. The styleable class links
 * back to attr: its arrays repeat attr values, and its index fields point into those arrays.
 */
package com.pritavex.sdk.framework;

/**
 * Serves only as a namespace; values are read as ResourceIds.kind.field, for example
 * ResourceIds.drawable.drawable0.
 */
public final class ResourceIds {
    /**
     * Its 23 fields cover 2130771968 through 2130771990 once each, with attr10 lowest and attr13
     * highest. The styleable arrays below repeat these numbers as literals rather than referring
     * to the fields, so a value changed here is not changed there.
     */
    public final static class attr {
        /**
         * Equals the last element of styleable1, the one styleableInt3 selects.
         */
        public static int attr0 = 2130771987;
        public static int attr1 = 2130771988;
        public static int attr2 = 2130771972;
        public static int attr3 = 2130771973;
        public static int attr4 = 2130771974;
        public static int attr5 = 2130771975;
        public static int attr6 = 2130771976;
        public static int attr7 = 2130771970;
        public static int attr8 = 2130771989;
        public static int attr9 = 2130771969;
        public static int attr10 = 2130771968;
        public static int attr11 = 2130771977;
        public static int attr12 = 2130771971;
        public static int attr13 = 2130771990;
        public static int attr14 = 2130771978;
        public static int attr15 = 2130771986;
        public static int attr16 = 2130771979;
        public static int attr17 = 2130771980;
        public static int attr18 = 2130771981;
        public static int attr19 = 2130771982;
        public static int attr20 = 2130771983;
        public static int attr21 = 2130771984;
        public static int attr22 = 2130771985;
    }
    /**
     * 27 fields covering 2131165184 through 2131165210; dimen0 holds the lowest, and dimen1,
     * dimen6, dimen11 and dimen16 hold the top four values out of field order.
     */
    public final static class dimen {
        public static int dimen0 = 2131165184;
        public static int dimen1 = 2131165207;
        public static int dimen2 = 2131165185;
        public static int dimen3 = 2131165186;
        public static int dimen4 = 2131165187;
        public static int dimen5 = 2131165188;
        public static int dimen6 = 2131165208;
        public static int dimen7 = 2131165189;
        public static int dimen8 = 2131165190;
        public static int dimen9 = 2131165191;
        public static int dimen10 = 2131165192;
        public static int dimen11 = 2131165209;
        public static int dimen12 = 2131165193;
        public static int dimen13 = 2131165194;
        public static int dimen14 = 2131165195;
        public static int dimen15 = 2131165196;
        public static int dimen16 = 2131165210;
        public static int dimen17 = 2131165197;
        public static int dimen18 = 2131165198;
        public static int dimen19 = 2131165199;
        public static int dimen20 = 2131165200;
        public static int dimen21 = 2131165201;
        public static int dimen22 = 2131165202;
        public static int dimen23 = 2131165203;
        public static int dimen24 = 2131165204;
        public static int dimen25 = 2131165205;
        public static int dimen26 = 2131165206;
    }
    /**
     * Ten consecutive values where each field's number is its offset from integer0, so integer9 is
     * 2131230720 + 9 = 2131230729.
     */
    public final static class integer {
        public static int integer0 = 2131230720;
        public static int integer1 = 2131230721;
        public static int integer2 = 2131230722;
        public static int integer3 = 2131230723;
        public static int integer4 = 2131230724;
        public static int integer5 = 2131230725;
        public static int integer6 = 2131230726;
        public static int integer7 = 2131230727;
        public static int integer8 = 2131230728;
        public static int integer9 = 2131230729;
    }
    /**
     * 46 consecutive values following the same rule, drawableN equals 2130837504 + N; for example
     * drawable45 is 2130837549.
     */
    public final static class drawable {
        public static int drawable0 = 2130837504;
        public static int drawable1 = 2130837505;
        public static int drawable2 = 2130837506;
        public static int drawable3 = 2130837507;
        public static int drawable4 = 2130837508;
        public static int drawable5 = 2130837509;
        public static int drawable6 = 2130837510;
        public static int drawable7 = 2130837511;
        public static int drawable8 = 2130837512;
        public static int drawable9 = 2130837513;
        public static int drawable10 = 2130837514;
        public static int drawable11 = 2130837515;
        public static int drawable12 = 2130837516;
        public static int drawable13 = 2130837517;
        public static int drawable14 = 2130837518;
        public static int drawable15 = 2130837519;
        public static int drawable16 = 2130837520;
        public static int drawable17 = 2130837521;
        public static int drawable18 = 2130837522;
        public static int drawable19 = 2130837523;
        public static int drawable20 = 2130837524;
        public static int drawable21 = 2130837525;
        public static int drawable22 = 2130837526;
        public static int drawable23 = 2130837527;
        public static int drawable24 = 2130837528;
        public static int drawable25 = 2130837529;
        public static int drawable26 = 2130837530;
        public static int drawable27 = 2130837531;
        public static int drawable28 = 2130837532;
        public static int drawable29 = 2130837533;
        public static int drawable30 = 2130837534;
        public static int drawable31 = 2130837535;
        public static int drawable32 = 2130837536;
        public static int drawable33 = 2130837537;
        public static int drawable34 = 2130837538;
        public static int drawable35 = 2130837539;
        public static int drawable36 = 2130837540;
        public static int drawable37 = 2130837541;
        public static int drawable38 = 2130837542;
        public static int drawable39 = 2130837543;
        public static int drawable40 = 2130837544;
        public static int drawable41 = 2130837545;
        public static int drawable42 = 2130837546;
        public static int drawable43 = 2130837547;
        public static int drawable44 = 2130837548;
        public static int drawable45 = 2130837549;
    }
    /**
     * 21 fields covering 2131361792 through 2131361812 in no field order: id0 is lowest, id12
     * highest, and id7 holds the third value 2131361794.
     */
    public final static class id {
        public static int id0 = 2131361792;
        public static int id1 = 2131361793;
        public static int id2 = 2131361802;
        public static int id3 = 2131361803;
        public static int id4 = 2131361795;
        public static int id5 = 2131361799;
        public static int id6 = 2131361804;
        public static int id7 = 2131361794;
        public static int id8 = 2131361796;
        public static int id9 = 2131361807;
        public static int id10 = 2131361809;
        public static int id11 = 2131361811;
        public static int id12 = 2131361812;
        public static int id13 = 2131361810;
        public static int id14 = 2131361805;
        public static int id15 = 2131361806;
        public static int id16 = 2131361808;
        public static int id17 = 2131361797;
        public static int id18 = 2131361800;
        public static int id19 = 2131361798;
        public static int id20 = 2131361801;
    }
    /**
     * Only one value is defined in this group.
     */
    public final static class string {
        public static int string0 = 2131296256;
    }
    /**
     * Four consecutive values, layoutN equal to 2130903040 + N.
     */
    public final static class layout {
        public static int layout0 = 2130903040;
        public static int layout1 = 2130903041;
        public static int layout2 = 2130903042;
        public static int layout3 = 2130903043;
    }
    /**
     * Three consecutive values, animN equal to 2130968576 + N.
     */
    public final static class anim {
        public static int anim0 = 2130968576;
        public static int anim1 = 2130968577;
        public static int anim2 = 2130968578;
    }
    /**
     * 34 fields covering 2131034112 through 2131034145: bool3 to bool33 run upward from the low
     * end, bool3 being 2131034112 and bool33 2131034142, while bool0 to bool2 take the three
     * highest values.
     */
    public final static class bool {
        public static int bool0 = 2131034143;
        public static int bool1 = 2131034144;
        public static int bool2 = 2131034145;
        public static int bool3 = 2131034112;
        public static int bool4 = 2131034113;
        public static int bool5 = 2131034114;
        public static int bool6 = 2131034115;
        public static int bool7 = 2131034116;
        public static int bool8 = 2131034117;
        public static int bool9 = 2131034118;
        public static int bool10 = 2131034119;
        public static int bool11 = 2131034120;
        public static int bool12 = 2131034121;
        public static int bool13 = 2131034122;
        public static int bool14 = 2131034123;
        public static int bool15 = 2131034124;
        public static int bool16 = 2131034125;
        public static int bool17 = 2131034126;
        public static int bool18 = 2131034127;
        public static int bool19 = 2131034128;
        public static int bool20 = 2131034129;
        public static int bool21 = 2131034130;
        public static int bool22 = 2131034131;
        public static int bool23 = 2131034132;
        public static int bool24 = 2131034133;
        public static int bool25 = 2131034134;
        public static int bool26 = 2131034135;
        public static int bool27 = 2131034136;
        public static int bool28 = 2131034137;
        public static int bool29 = 2131034138;
        public static int bool30 = 2131034139;
        public static int bool31 = 2131034140;
        public static int bool32 = 2131034141;
        public static int bool33 = 2131034142;
    }
    /**
     * Two consecutive values.
     */
    public final static class color {
        public static int color0 = 2131099648;
        public static int color1 = 2131099649;
    }
    /**
     * Each int[] lists attr values in ascending order, and the int fields declared after it are
     * positions in that array, so array[field] gives back an attr value. The arrays are final only
     * as references; their elements can still be overwritten.
     */
    public final static class styleable {
        /**
         * Holds attr10, attr9 and attr7 in that order. Tracing the indexes: styleableInt0 = 2
         * picks 2130771970, which is attr7; styleableInt1 = 1 picks attr9; styleableInt2 = 0 picks
         * attr10.
         */
        public static final int[] styleable0 = {2130771968, 2130771969, 2130771970};
        public static int styleableInt0 = 2;
        public static int styleableInt1 = 1;
        public static int styleableInt2 = 0;
        /**
         * 17 values from 2130771971 to 2130771987, which are attr12, attr2 to attr6, attr11,
         * attr14, attr16 to attr22, attr15 and attr0. styleableInt3 through styleableInt19 use
         * each index 0 to 16 exactly once; an index of 17 or more would throw
         * ArrayIndexOutOfBoundsException.
         */
        public static final int[] styleable1 = {2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976,
                2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984,
                2130771985, 2130771986, 2130771987};
        /**
         * 16 is the last position, 2130771987, which is attr0.
         */
        public static int styleableInt3 = 16;
        public static int styleableInt4 = 1;
        public static int styleableInt5 = 2;
        public static int styleableInt6 = 3;
        public static int styleableInt7 = 4;
        public static int styleableInt8 = 5;
        public static int styleableInt9 = 6;
        /**
         * 0 is the first position, 2130771971, which is attr12.
         */
        public static int styleableInt10 = 0;
        public static int styleableInt11 = 7;
        /**
         * 15 sits between 7 and 8 in field order and picks 2130771986, attr15, so field order does
         * not track index order.
         */
        public static int styleableInt12 = 15;
        public static int styleableInt13 = 8;
        public static int styleableInt14 = 9;
        public static int styleableInt15 = 10;
        public static int styleableInt16 = 11;
        public static int styleableInt17 = 12;
        public static int styleableInt18 = 13;
        public static int styleableInt19 = 14;
        /**
         * Holds attr1, attr8 and attr13; styleableInt20, styleableInt21 and styleableInt22 are 0,
         * 1 and 2, so they select those in order.
         */
        public static final int[] styleable2 = {2130771988, 2130771989, 2130771990};
        public static int styleableInt20 = 0;
        public static int styleableInt21 = 1;
        public static int styleableInt22 = 2;
    }
}
