/*
 * Resource ids in five letter-keyed series: upper-case letters, upper-case letters with suffix 0,
 * lower-case letters, lower-case letters with suffix 0, and lower-case letters with suffix 1 for A
 * through O only. Within each series the values rise strictly from A to the last letter. The five
 * numeric ranges do not overlap, so every value in the class is distinct. By value the series run
 * lower-case, upper-case, lower-case 0, upper-case 0, then lower-case 1. All fields are public
 * static non-final ints, set when the class is initialized and reassignable by any code.
 */
package app.resids;

/**
 * Resource ids.
 */
public abstract class DimenIdsB {
    //Upper-case dimen entries
    public static int dimenEntryA       = 0x7f070131;
    /**
     * Each upper-case letter has a plain entry and a 0 entry that are far apart. For A they are
     * 0x7f070131 and 0x7f070229, a difference of 0xf8, while for B the difference is 0xff. A 0 id
     * therefore cannot be derived from its plain id by a fixed offset.
     */
    public static int dimenEntryA0      = 0x7f070229;
    public static int dimenEntryB       = 0x7f070132;
    public static int dimenEntryB0      = 0x7f070231;
    /**
     * The plain series jumps from B's 0x7f070132 to 0x7f070137, and no field here holds the values
     * between. Consecutive letters do not necessarily have consecutive ids.
     */
    public static int dimenEntryC       = 0x7f070137;
    public static int dimenEntryC0      = 0x7f070232;
    public static int dimenEntryD       = 0x7f070140;
    public static int dimenEntryD0      = 0x7f070233;
    public static int dimenEntryE       = 0x7f070141;
    public static int dimenEntryE0      = 0x7f070234;
    public static int dimenEntryF       = 0x7f070142;
    public static int dimenEntryF0      = 0x7f070235;
    public static int dimenEntryG       = 0x7f070143;
    public static int dimenEntryG0      = 0x7f070236;
    public static int dimenEntryH       = 0x7f070149;
    public static int dimenEntryH0      = 0x7f070237;
    public static int dimenEntryI       = 0x7f07014e;
    public static int dimenEntryI0      = 0x7f070238;
    public static int dimenEntryJ       = 0x7f070152;
    public static int dimenEntryJ0      = 0x7f070239;
    public static int dimenEntryK       = 0x7f070153;
    public static int dimenEntryK0      = 0x7f07023a;
    public static int dimenEntryL       = 0x7f070155;
    public static int dimenEntryL0      = 0x7f07023b;
    /**
     * The 0 series also skips values: L0 is 0x7f07023b and M0 is 0x7f070243.
     */
    public static int dimenEntryM       = 0x7f070157;
    public static int dimenEntryM0      = 0x7f070243;
    public static int dimenEntryN       = 0x7f070158;
    public static int dimenEntryN0      = 0x7f070244;
    public static int dimenEntryO       = 0x7f070159;
    public static int dimenEntryO0      = 0x7f070246;
    public static int dimenEntryP       = 0x7f070162;
    public static int dimenEntryP0      = 0x7f070247;
    public static int dimenEntryQ       = 0x7f070163;
    public static int dimenEntryQ0      = 0x7f07024e;
    public static int dimenEntryR       = 0x7f070167;
    public static int dimenEntryR0      = 0x7f07024f;
    public static int dimenEntryS       = 0x7f070168;
    public static int dimenEntryS0      = 0x7f070250;
    public static int dimenEntryT       = 0x7f07017a;
    public static int dimenEntryT0      = 0x7f070251;
    public static int dimenEntryU       = 0x7f07017f;
    public static int dimenEntryU0      = 0x7f070253;
    public static int dimenEntryV       = 0x7f070188;
    public static int dimenEntryV0      = 0x7f070254;
    public static int dimenEntryW       = 0x7f07019d;
    public static int dimenEntryW0      = 0x7f070255;
    public static int dimenEntryX       = 0x7f07019e;
    public static int dimenEntryX0      = 0x7f070256;
    public static int dimenEntryY       = 0x7f0701a0;
    public static int dimenEntryY0      = 0x7f070265;
    public static int dimenEntryZ       = 0x7f0701a1;
    /**
     * Z0 at 0x7f070268 is the highest upper-case value. The lower-case 1 series starts directly
     * above it at 0x7f070269.
     */
    public static int dimenEntryZ0      = 0x7f070268;
    //Lower-case dimen entries
    public static int dimenEntryLowerA  = 0x7f07009e;
    /**
     * The lower-case plain series (0x7f07009e to 0x7f07012c) lies wholly below the upper-case
     * plain series, which starts at 0x7f070131. The lower-case 0 series (0x7f0701a2 to 0x7f070227)
     * fills the space between upper-case Z at 0x7f0701a1 and upper-case A0 at 0x7f070229.
     */
    public static int dimenEntryLowerA0 = 0x7f0701a2;
    /**
     * Only letters A through O have a 1 entry. These run from 0x7f070269 to 0x7f070291, above
     * every other value in the class.
     */
    public static int dimenEntryLowerA1 = 0x7f070269;
    public static int dimenEntryLowerB  = 0x7f07009f;
    public static int dimenEntryLowerB0 = 0x7f0701a3;
    public static int dimenEntryLowerB1 = 0x7f07026d;
    public static int dimenEntryLowerC  = 0x7f0700d8;
    public static int dimenEntryLowerC0 = 0x7f0701a4;
    public static int dimenEntryLowerC1 = 0x7f070272;
    public static int dimenEntryLowerD  = 0x7f0700d9;
    public static int dimenEntryLowerD0 = 0x7f0701a7;
    public static int dimenEntryLowerD1 = 0x7f070273;
    public static int dimenEntryLowerE  = 0x7f0700e3;
    public static int dimenEntryLowerE0 = 0x7f0701a9;
    public static int dimenEntryLowerE1 = 0x7f070276;
    public static int dimenEntryLowerF  = 0x7f0700e9;
    public static int dimenEntryLowerF0 = 0x7f0701aa;
    public static int dimenEntryLowerF1 = 0x7f070277;
    public static int dimenEntryLowerG  = 0x7f0700eb;
    public static int dimenEntryLowerG0 = 0x7f0701ab;
    public static int dimenEntryLowerG1 = 0x7f07027a;
    public static int dimenEntryLowerH  = 0x7f0700ed;
    public static int dimenEntryLowerH0 = 0x7f0701ac;
    public static int dimenEntryLowerH1 = 0x7f07027b;
    public static int dimenEntryLowerI  = 0x7f0700ef;
    public static int dimenEntryLowerI0 = 0x7f0701ad;
    public static int dimenEntryLowerI1 = 0x7f07027e;
    public static int dimenEntryLowerJ  = 0x7f0700f1;
    public static int dimenEntryLowerJ0 = 0x7f0701ae;
    public static int dimenEntryLowerJ1 = 0x7f07027f;
    public static int dimenEntryLowerK  = 0x7f0700f3;
    /**
     * The lower-case 0 series rises unevenly, here from J0's 0x7f0701ae to 0x7f0701bc. A letter's
     * position gives no way to compute its id.
     */
    public static int dimenEntryLowerK0 = 0x7f0701bc;
    public static int dimenEntryLowerK1 = 0x7f070281;
    public static int dimenEntryLowerL  = 0x7f0700f5;
    public static int dimenEntryLowerL0 = 0x7f0701dd;
    public static int dimenEntryLowerL1 = 0x7f07028e;
    public static int dimenEntryLowerM  = 0x7f0700f6;
    public static int dimenEntryLowerM0 = 0x7f0701de;
    public static int dimenEntryLowerM1 = 0x7f07028f;
    public static int dimenEntryLowerN  = 0x7f0700f7;
    public static int dimenEntryLowerN0 = 0x7f0701df;
    public static int dimenEntryLowerN1 = 0x7f070290;
    public static int dimenEntryLowerO  = 0x7f0700f9;
    public static int dimenEntryLowerO0 = 0x7f0701e1;
    public static int dimenEntryLowerO1 = 0x7f070291;
    /**
     * From P onward each lower-case letter has only the plain and 0 entries, so no 1 field exists
     * past O.
     */
    public static int dimenEntryLowerP  = 0x7f0700fa;
    public static int dimenEntryLowerP0 = 0x7f0701e3;
    public static int dimenEntryLowerQ  = 0x7f070105;
    public static int dimenEntryLowerQ0 = 0x7f0701eb;
    public static int dimenEntryLowerR  = 0x7f070119;
    public static int dimenEntryLowerR0 = 0x7f0701ec;
    public static int dimenEntryLowerS  = 0x7f07011a;
    public static int dimenEntryLowerS0 = 0x7f0701ed;
    public static int dimenEntryLowerT  = 0x7f07011d;
    public static int dimenEntryLowerT0 = 0x7f0701ee;
    public static int dimenEntryLowerU  = 0x7f07011e;
    public static int dimenEntryLowerU0 = 0x7f07020d;
    public static int dimenEntryLowerV  = 0x7f07011f;
    public static int dimenEntryLowerV0 = 0x7f07020e;
    public static int dimenEntryLowerW  = 0x7f070120;
    public static int dimenEntryLowerW0 = 0x7f07020f;
    public static int dimenEntryLowerX  = 0x7f070122;
    public static int dimenEntryLowerX0 = 0x7f070210;
    public static int dimenEntryLowerY  = 0x7f070123;
    public static int dimenEntryLowerY0 = 0x7f070212;
    /**
     * Z ends the lower-case plain series at 0x7f07012c, and Z0 ends the lower-case 0 series at
     * 0x7f070227. Both stay below the matching upper-case ranges.
     */
    public static int dimenEntryLowerZ  = 0x7f07012c;
    public static int dimenEntryLowerZ0 = 0x7f070227;
}
