/*
 * Groups fixed integer identifiers into nested holder classes, one per kind of entry, each field
 * named by an ordinal slot. Nothing here computes a value; every entry is a literal. StyleableIds
 * pairs three int arrays with int fields whose values lie within those arrays' index ranges, and
 * the arrays reuse the values in AttrIds.
 */
package com.pritavex.utilities;

/**
 * Final and made only of static nested classes, so it serves purely as a namespace. The scalar
 * fields are static but not final, so any code can reassign them at runtime. The array fields are
 * final references whose elements can still be changed.
 */
public final class ResourceIds {

    /**
     * The 23 values cover 0x7f010000 through 0x7f010016 with none repeated, but slot order does
     * not follow value order. attrSlot11 holds the lowest value and attrSlot01 holds 0x7f010013,
     * so refer to a field by name rather than working out its value from its slot number.
     */
    public static final class AttrIds {
        public static int attrSlot01 = 0x7f010013;
        public static int attrSlot02 = 0x7f010014;
        public static int attrSlot03 = 0x7f010004;
        public static int attrSlot04 = 0x7f010005;
        public static int attrSlot05 = 0x7f010006;
        public static int attrSlot06 = 0x7f010007;
        public static int attrSlot07 = 0x7f010008;
        public static int attrSlot08 = 0x7f010002;
        public static int attrSlot09 = 0x7f010015;
        public static int attrSlot10 = 0x7f010001;
        public static int attrSlot11 = 0x7f010000;
        public static int attrSlot12 = 0x7f010009;
        public static int attrSlot13 = 0x7f010003;
        public static int attrSlot14 = 0x7f010016;
        public static int attrSlot15 = 0x7f01000a;
        public static int attrSlot16 = 0x7f010012;
        public static int attrSlot17 = 0x7f01000b;
        public static int attrSlot18 = 0x7f01000c;
        public static int attrSlot19 = 0x7f01000d;
        public static int attrSlot20 = 0x7f01000e;
        public static int attrSlot21 = 0x7f01000f;
        public static int attrSlot22 = 0x7f010010;
        public static int attrSlot23 = 0x7f010011;
    }

    /**
     * The 27 values run from 0x7f060000 to 0x7f06001a with no gaps or repeats. The four highest
     * sit out of order in slots 02, 07, 12 and 17, and the rest rise with slot number.
     */
    public static final class StringIds {
        public static int stringSlot01 = 0x7f060000;
        public static int stringSlot02 = 0x7f060017;
        public static int stringSlot03 = 0x7f060001;
        public static int stringSlot04 = 0x7f060002;
        public static int stringSlot05 = 0x7f060003;
        public static int stringSlot06 = 0x7f060004;
        public static int stringSlot07 = 0x7f060018;
        public static int stringSlot08 = 0x7f060005;
        public static int stringSlot09 = 0x7f060006;
        public static int stringSlot10 = 0x7f060007;
        public static int stringSlot11 = 0x7f060008;
        public static int stringSlot12 = 0x7f060019;
        public static int stringSlot13 = 0x7f060009;
        public static int stringSlot14 = 0x7f06000a;
        public static int stringSlot15 = 0x7f06000b;
        public static int stringSlot16 = 0x7f06000c;
        public static int stringSlot17 = 0x7f06001a;
        public static int stringSlot18 = 0x7f06000d;
        public static int stringSlot19 = 0x7f06000e;
        public static int stringSlot20 = 0x7f06000f;
        public static int stringSlot21 = 0x7f060010;
        public static int stringSlot22 = 0x7f060011;
        public static int stringSlot23 = 0x7f060012;
        public static int stringSlot24 = 0x7f060013;
        public static int stringSlot25 = 0x7f060014;
        public static int stringSlot26 = 0x7f060015;
        public static int stringSlot27 = 0x7f060016;
    }

    /**
     * Ten values in slot order, so dimenSlotN holds 0x7f070000 + N - 1.
     */
    public static final class DimenIds {
        public static int dimenSlot01 = 0x7f070000;
        public static int dimenSlot02 = 0x7f070001;
        public static int dimenSlot03 = 0x7f070002;
        public static int dimenSlot04 = 0x7f070003;
        public static int dimenSlot05 = 0x7f070004;
        public static int dimenSlot06 = 0x7f070005;
        public static int dimenSlot07 = 0x7f070006;
        public static int dimenSlot08 = 0x7f070007;
        public static int dimenSlot09 = 0x7f070008;
        public static int dimenSlot10 = 0x7f070009;
    }

    /**
     * Forty-six values, each one above the previous, so drawableSlotN holds 0x7f020000 + N - 1,
     * ending at 0x7f02002d.
     */
    public static final class DrawableIds {
        public static int drawableSlot01 = 0x7f020000;
        public static int drawableSlot02 = 0x7f020001;
        public static int drawableSlot03 = 0x7f020002;
        public static int drawableSlot04 = 0x7f020003;
        public static int drawableSlot05 = 0x7f020004;
        public static int drawableSlot06 = 0x7f020005;
        public static int drawableSlot07 = 0x7f020006;
        public static int drawableSlot08 = 0x7f020007;
        public static int drawableSlot09 = 0x7f020008;
        public static int drawableSlot10 = 0x7f020009;
        public static int drawableSlot11 = 0x7f02000a;
        public static int drawableSlot12 = 0x7f02000b;
        public static int drawableSlot13 = 0x7f02000c;
        public static int drawableSlot14 = 0x7f02000d;
        public static int drawableSlot15 = 0x7f02000e;
        public static int drawableSlot16 = 0x7f02000f;
        public static int drawableSlot17 = 0x7f020010;
        public static int drawableSlot18 = 0x7f020011;
        public static int drawableSlot19 = 0x7f020012;
        public static int drawableSlot20 = 0x7f020013;
        public static int drawableSlot21 = 0x7f020014;
        public static int drawableSlot22 = 0x7f020015;
        public static int drawableSlot23 = 0x7f020016;
        public static int drawableSlot24 = 0x7f020017;
        public static int drawableSlot25 = 0x7f020018;
        public static int drawableSlot26 = 0x7f020019;
        public static int drawableSlot27 = 0x7f02001a;
        public static int drawableSlot28 = 0x7f02001b;
        public static int drawableSlot29 = 0x7f02001c;
        public static int drawableSlot30 = 0x7f02001d;
        public static int drawableSlot31 = 0x7f02001e;
        public static int drawableSlot32 = 0x7f02001f;
        public static int drawableSlot33 = 0x7f020020;
        public static int drawableSlot34 = 0x7f020021;
        public static int drawableSlot35 = 0x7f020022;
        public static int drawableSlot36 = 0x7f020023;
        public static int drawableSlot37 = 0x7f020024;
        public static int drawableSlot38 = 0x7f020025;
        public static int drawableSlot39 = 0x7f020026;
        public static int drawableSlot40 = 0x7f020027;
        public static int drawableSlot41 = 0x7f020028;
        public static int drawableSlot42 = 0x7f020029;
        public static int drawableSlot43 = 0x7f02002a;
        public static int drawableSlot44 = 0x7f02002b;
        public static int drawableSlot45 = 0x7f02002c;
        public static int drawableSlot46 = 0x7f02002d;
    }

    /**
     * The 21 values cover 0x7f090000 through 0x7f090014 with none repeated. Apart from the first
     * two, their order does not follow slot number, so no value can be inferred from its slot.
     */
    public static final class IdIds {
        public static int idSlot01 = 0x7f090000;
        public static int idSlot02 = 0x7f090001;
        public static int idSlot03 = 0x7f09000a;
        public static int idSlot04 = 0x7f09000b;
        public static int idSlot05 = 0x7f090003;
        public static int idSlot06 = 0x7f090007;
        public static int idSlot07 = 0x7f09000c;
        public static int idSlot08 = 0x7f090002;
        public static int idSlot09 = 0x7f090004;
        public static int idSlot10 = 0x7f09000f;
        public static int idSlot11 = 0x7f090011;
        public static int idSlot12 = 0x7f090013;
        public static int idSlot13 = 0x7f090014;
        public static int idSlot14 = 0x7f090012;
        public static int idSlot15 = 0x7f09000d;
        public static int idSlot16 = 0x7f09000e;
        public static int idSlot17 = 0x7f090010;
        public static int idSlot18 = 0x7f090005;
        public static int idSlot19 = 0x7f090008;
        public static int idSlot20 = 0x7f090006;
        public static int idSlot21 = 0x7f090009;
    }

    public static final class ArrayIds {
        public static int arraySlot01 = 0x7f080000;
    }

    /**
     * Four values rising by one per slot, as in XmlIds below.
     */
    public static final class LayoutIds {
        public static int layoutSlot01 = 0x7f030000;
        public static int layoutSlot02 = 0x7f030001;
        public static int layoutSlot03 = 0x7f030002;
        public static int layoutSlot04 = 0x7f030003;
    }

    public static final class XmlIds {
        public static int xmlSlot01 = 0x7f040000;
        public static int xmlSlot02 = 0x7f040001;
        public static int xmlSlot03 = 0x7f040002;
    }

    /**
     * The 33 values span 0x7f050000 to 0x7f050020 with no gaps. Slots 01 and 02 hold the two
     * highest, and from slot 03 onward integerSlotN holds 0x7f050000 + N - 3.
     */
    public static final class IntegerIds {
        public static int integerSlot01 = 0x7f05001f;
        public static int integerSlot02 = 0x7f050020;
        public static int integerSlot03 = 0x7f050000;
        public static int integerSlot04 = 0x7f050001;
        public static int integerSlot05 = 0x7f050002;
        public static int integerSlot06 = 0x7f050003;
        public static int integerSlot07 = 0x7f050004;
        public static int integerSlot08 = 0x7f050005;
        public static int integerSlot09 = 0x7f050006;
        public static int integerSlot10 = 0x7f050007;
        public static int integerSlot11 = 0x7f050008;
        public static int integerSlot12 = 0x7f050009;
        public static int integerSlot13 = 0x7f05000a;
        public static int integerSlot14 = 0x7f05000b;
        public static int integerSlot15 = 0x7f05000c;
        public static int integerSlot16 = 0x7f05000d;
        public static int integerSlot17 = 0x7f05000e;
        public static int integerSlot18 = 0x7f05000f;
        public static int integerSlot19 = 0x7f050010;
        public static int integerSlot20 = 0x7f050011;
        public static int integerSlot21 = 0x7f050012;
        public static int integerSlot22 = 0x7f050013;
        public static int integerSlot23 = 0x7f050014;
        public static int integerSlot24 = 0x7f050015;
        public static int integerSlot25 = 0x7f050016;
        public static int integerSlot26 = 0x7f050017;
        public static int integerSlot27 = 0x7f050018;
        public static int integerSlot28 = 0x7f050019;
        public static int integerSlot29 = 0x7f05001a;
        public static int integerSlot30 = 0x7f05001b;
        public static int integerSlot31 = 0x7f05001c;
        public static int integerSlot32 = 0x7f05001d;
        public static int integerSlot33 = 0x7f05001e;
    }

    /**
     * The three arrays together hold each AttrIds value exactly once, each array in ascending
     * order. styleableSlot01 holds the lowest three, styleableSlot05 the next seventeen and
     * styleableSlot23 the top three. The int fields after each array have values within that
     * array's bounds.
     */
    public static final class StyleableIds {
        /**
         * Holds the values of attrSlot11, attrSlot10 and attrSlot08, in that order. The next three
         * fields are 2, 1 and 0, all within its three-element range.
         */
        public static final int[] styleableSlot01 = new int[]{0x7f010000, 0x7f010001, 0x7f010002};
        public static int styleableSlot02 = 2;
        public static int styleableSlot03 = 1;
        public static int styleableSlot04 = 0;
        /**
         * Seventeen elements, 0x7f010003 through 0x7f010013. The seventeen fields after it take
         * each value from 0 to 16 exactly once, so together they reach every element. The first of
         * them, styleableSlot06, is 16, the last index.
         */
        public static final int[] styleableSlot05 = new int[]{0x7f010003, 0x7f010004, 0x7f010005,
                0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
                0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013};
        public static int styleableSlot06 = 16;
        public static int styleableSlot07 = 1;
        public static int styleableSlot08 = 2;
        public static int styleableSlot09 = 3;
        public static int styleableSlot10 = 4;
        public static int styleableSlot11 = 5;
        public static int styleableSlot12 = 6;
        public static int styleableSlot13 = 0;
        public static int styleableSlot14 = 7;
        /**
         * Index 15 is the second-to-last element, 0x7f010012, which is the value of attrSlot16.
         * These indices do not rise with field order, so read each one by name.
         */
        public static int styleableSlot15 = 15;
        public static int styleableSlot16 = 8;
        public static int styleableSlot17 = 9;
        public static int styleableSlot18 = 10;
        public static int styleableSlot19 = 11;
        public static int styleableSlot20 = 12;
        public static int styleableSlot21 = 13;
        public static int styleableSlot22 = 14;
        /**
         * Holds the values of attrSlot02, attrSlot09 and attrSlot14; the three fields after it are
         * 0, 1 and 2.
         */
        public static final int[] styleableSlot23 = new int[]{0x7f010014, 0x7f010015, 0x7f010016};
        public static int styleableSlot24 = 0;
        public static int styleableSlot25 = 1;
        public static int styleableSlot26 = 2;
    }
}
