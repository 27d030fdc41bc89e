/*
 * Holds int resource ids as public static fields of an abstract class with no methods, so callers
 * read them as ResourceIdsE.name and cannot instantiate it directly. Most fields hold literal
 * numbers in lettered blocks: an uppercase series resIdA..resIdZ, resIdA0..resIdZ0 and so on up to
 * resIdA8..resIdI8, and a lowercase series resIdLowerA..resIdLowerZ8. Sorted by value, the blocks
 * alternate, starting with a lowercase block then an uppercase one, and no two numeric fields
 * share a value. The last thirteen fields instead read named entries of R.id when the class is
 * initialized. No field is final, so each read is a runtime field access, and none can be a switch
 * case label.
 */
package app.resids;

// Generated resource id constants.
public abstract class ResourceIdsE
{

	/**
	 * First uppercase block, 2131296434 to 2131296468. It starts one above resIdLowerZ
	 * (2131296433) and ends one below resIdLowerA0 (2131296469). Values step by one except where a
	 * number is skipped, for example 2131296439 between resIdE and resIdF. Because the blocks'
	 * ranges do not overlap, no numeric field in the class holds a skipped number.
	 */
	public static int resIdA = 2131296434;
	public static int resIdB = 2131296435;
	public static int resIdC = 2131296436;
	public static int resIdD = 2131296437;
	public static int resIdE = 2131296438;
	public static int resIdF = 2131296440;
	public static int resIdG = 2131296441;
	public static int resIdH = 2131296442;
	public static int resIdI = 2131296443;
	public static int resIdJ = 2131296446;
	public static int resIdK = 2131296450;
	public static int resIdL = 2131296451;
	public static int resIdM = 2131296452;
	public static int resIdN = 2131296453;
	public static int resIdO = 2131296455;
	public static int resIdP = 2131296456;
	public static int resIdQ = 2131296457;
	public static int resIdR = 2131296458;
	public static int resIdS = 2131296459;
	public static int resIdT = 2131296460;
	public static int resIdU = 2131296461;
	public static int resIdV = 2131296462;
	public static int resIdW = 2131296463;
	public static int resIdX = 2131296464;
	public static int resIdY = 2131296465;
	public static int resIdZ = 2131296468;

	/**
	 * Uppercase 0 block, 2131296528 to 2131296586, between resIdLowerZ0 (2131296527) and
	 * resIdLowerA1 (2131296587). Its gaps are wider than in the first block: resIdG0 2131296538 to
	 * resIdH0 2131296551 skips twelve numbers, and resIdI0 2131296554 to resIdJ0 2131296563 skips
	 * eight.
	 */
	public static int resIdA0 = 2131296528;
	public static int resIdB0 = 2131296532;
	public static int resIdC0 = 2131296533;
	public static int resIdD0 = 2131296534;
	public static int resIdE0 = 2131296535;
	public static int resIdF0 = 2131296537;
	public static int resIdG0 = 2131296538;
	public static int resIdH0 = 2131296551;
	public static int resIdI0 = 2131296554;
	public static int resIdJ0 = 2131296563;
	public static int resIdK0 = 2131296566;
	public static int resIdL0 = 2131296568;
	public static int resIdM0 = 2131296570;
	public static int resIdN0 = 2131296571;
	public static int resIdO0 = 2131296572;
	public static int resIdP0 = 2131296576;
	public static int resIdQ0 = 2131296577;
	public static int resIdR0 = 2131296578;
	public static int resIdS0 = 2131296579;
	public static int resIdT0 = 2131296580;
	public static int resIdU0 = 2131296581;
	public static int resIdV0 = 2131296582;
	public static int resIdW0 = 2131296583;
	public static int resIdX0 = 2131296584;
	public static int resIdY0 = 2131296585;
	public static int resIdZ0 = 2131296586;

	/**
	 * Uppercase 1 block, 2131296654 to 2131296708, lies between resIdLowerZ1 (2131296653) and
	 * resIdLowerA2 (2131296709) with no number free at either end. resIdI1 through resIdU1 are
	 * thirteen fields on thirteen consecutive numbers, 2131296687 to 2131296699.
	 */
	public static int resIdA1 = 2131296654;
	public static int resIdB1 = 2131296665;
	public static int resIdC1 = 2131296666;
	public static int resIdD1 = 2131296671;
	public static int resIdE1 = 2131296674;
	public static int resIdF1 = 2131296675;
	public static int resIdG1 = 2131296676;
	public static int resIdH1 = 2131296682;
	public static int resIdI1 = 2131296687;
	public static int resIdJ1 = 2131296688;
	public static int resIdK1 = 2131296689;
	public static int resIdL1 = 2131296690;
	public static int resIdM1 = 2131296691;
	public static int resIdN1 = 2131296692;
	public static int resIdO1 = 2131296693;
	public static int resIdP1 = 2131296694;
	public static int resIdQ1 = 2131296695;
	public static int resIdR1 = 2131296696;
	public static int resIdS1 = 2131296697;
	public static int resIdT1 = 2131296698;
	public static int resIdU1 = 2131296699;
	public static int resIdV1 = 2131296704;
	public static int resIdW1 = 2131296705;
	public static int resIdX1 = 2131296706;
	public static int resIdY1 = 2131296707;
	public static int resIdZ1 = 2131296708;

	/**
	 * Uppercase 2 block, 2131296776 to 2131296817. It follows resIdLowerZ2 (2131296775) directly
	 * but ends three below resIdLowerA3 (2131296821), so no numeric field here holds 2131296818 to
	 * 2131296820.
	 */
	public static int resIdA2 = 2131296776;
	public static int resIdB2 = 2131296778;
	public static int resIdC2 = 2131296779;
	public static int resIdD2 = 2131296780;
	public static int resIdE2 = 2131296781;
	public static int resIdF2 = 2131296782;
	public static int resIdG2 = 2131296783;
	public static int resIdH2 = 2131296785;
	public static int resIdI2 = 2131296786;
	public static int resIdJ2 = 2131296789;
	public static int resIdK2 = 2131296790;
	public static int resIdL2 = 2131296791;
	public static int resIdM2 = 2131296792;
	public static int resIdN2 = 2131296793;
	public static int resIdO2 = 2131296794;
	public static int resIdP2 = 2131296795;
	public static int resIdQ2 = 2131296796;
	public static int resIdR2 = 2131296797;
	public static int resIdS2 = 2131296800;
	public static int resIdT2 = 2131296802;
	public static int resIdU2 = 2131296803;
	public static int resIdV2 = 2131296804;
	public static int resIdW2 = 2131296808;
	public static int resIdX2 = 2131296809;
	public static int resIdY2 = 2131296815;
	public static int resIdZ2 = 2131296817;

	/**
	 * Uppercase 3 block, 2131296852 to 2131296898, between resIdLowerZ3 (2131296851) and
	 * resIdLowerA4 (2131296899). Its largest jump is resIdN3 2131296873 to resIdO3 2131296883,
	 * which skips nine numbers.
	 */
	public static int resIdA3 = 2131296852;
	public static int resIdB3 = 2131296853;
	public static int resIdC3 = 2131296854;
	public static int resIdD3 = 2131296855;
	public static int resIdE3 = 2131296856;
	public static int resIdF3 = 2131296857;
	public static int resIdG3 = 2131296858;
	public static int resIdH3 = 2131296860;
	public static int resIdI3 = 2131296861;
	public static int resIdJ3 = 2131296862;
	public static int resIdK3 = 2131296867;
	public static int resIdL3 = 2131296871;
	public static int resIdM3 = 2131296872;
	public static int resIdN3 = 2131296873;
	public static int resIdO3 = 2131296883;
	public static int resIdP3 = 2131296884;
	public static int resIdQ3 = 2131296885;
	public static int resIdR3 = 2131296886;
	public static int resIdS3 = 2131296887;
	public static int resIdT3 = 2131296888;
	public static int resIdU3 = 2131296890;
	public static int resIdV3 = 2131296891;
	public static int resIdW3 = 2131296893;
	public static int resIdX3 = 2131296896;
	public static int resIdY3 = 2131296897;
	public static int resIdZ3 = 2131296898;

	/**
	 * Uppercase 4 block, 2131296998 to 2131297057, between resIdLowerZ4 (2131296997) and
	 * resIdLowerA5 (2131297059), leaving 2131297058 unheld. resIdB4 2131296999 to resIdC4
	 * 2131297001 skips one number, and resIdY4 2131297044 to resIdZ4 2131297057 skips twelve.
	 */
	public static int resIdA4 = 2131296998;
	public static int resIdB4 = 2131296999;
	public static int resIdC4 = 2131297001;
	public static int resIdD4 = 2131297002;
	public static int resIdE4 = 2131297003;
	public static int resIdF4 = 2131297005;
	public static int resIdG4 = 2131297006;
	public static int resIdH4 = 2131297007;
	public static int resIdI4 = 2131297008;
	public static int resIdJ4 = 2131297009;
	public static int resIdK4 = 2131297010;
	public static int resIdL4 = 2131297011;
	public static int resIdM4 = 2131297017;
	public static int resIdN4 = 2131297018;
	public static int resIdO4 = 2131297019;
	public static int resIdP4 = 2131297020;
	public static int resIdQ4 = 2131297021;
	public static int resIdR4 = 2131297022;
	public static int resIdS4 = 2131297023;
	public static int resIdT4 = 2131297033;
	public static int resIdU4 = 2131297034;
	public static int resIdV4 = 2131297035;
	public static int resIdW4 = 2131297042;
	public static int resIdX4 = 2131297043;
	public static int resIdY4 = 2131297044;
	public static int resIdZ4 = 2131297057;

	/**
	 * Uppercase 5 block, 2131297127 to 2131297171, between resIdLowerZ5 (2131297120) and
	 * resIdLowerA6 (2131297173). As a result, no numeric field holds 2131297121 to 2131297126 or
	 * 2131297172.
	 */
	public static int resIdA5 = 2131297127;
	public static int resIdB5 = 2131297128;
	public static int resIdC5 = 2131297129;
	public static int resIdD5 = 2131297131;
	public static int resIdE5 = 2131297136;
	public static int resIdF5 = 2131297137;
	public static int resIdG5 = 2131297138;
	public static int resIdH5 = 2131297139;
	public static int resIdI5 = 2131297140;
	public static int resIdJ5 = 2131297141;
	public static int resIdK5 = 2131297146;
	public static int resIdL5 = 2131297148;
	public static int resIdM5 = 2131297152;
	public static int resIdN5 = 2131297155;
	public static int resIdO5 = 2131297157;
	public static int resIdP5 = 2131297158;
	public static int resIdQ5 = 2131297159;
	public static int resIdR5 = 2131297160;
	public static int resIdS5 = 2131297161;
	public static int resIdT5 = 2131297163;
	public static int resIdU5 = 2131297164;
	public static int resIdV5 = 2131297166;
	public static int resIdW5 = 2131297168;
	public static int resIdX5 = 2131297169;
	public static int resIdY5 = 2131297170;
	public static int resIdZ5 = 2131297171;

	/**
	 * Uppercase 6 block, 2131297204 to 2131297261, bounded with no number to spare by resIdLowerZ6
	 * (2131297203) below and resIdLowerA7 (2131297262) above. resIdA6 through resIdI6 are nine
	 * consecutive numbers, 2131297204 to 2131297212.
	 */
	public static int resIdA6 = 2131297204;
	public static int resIdB6 = 2131297205;
	public static int resIdC6 = 2131297206;
	public static int resIdD6 = 2131297207;
	public static int resIdE6 = 2131297208;
	public static int resIdF6 = 2131297209;
	public static int resIdG6 = 2131297210;
	public static int resIdH6 = 2131297211;
	public static int resIdI6 = 2131297212;
	public static int resIdJ6 = 2131297215;
	public static int resIdK6 = 2131297216;
	public static int resIdL6 = 2131297219;
	public static int resIdM6 = 2131297220;
	public static int resIdN6 = 2131297221;
	public static int resIdO6 = 2131297226;
	public static int resIdP6 = 2131297227;
	public static int resIdQ6 = 2131297228;
	public static int resIdR6 = 2131297229;
	public static int resIdS6 = 2131297230;
	public static int resIdT6 = 2131297231;
	public static int resIdU6 = 2131297232;
	public static int resIdV6 = 2131297238;
	public static int resIdW6 = 2131297245;
	public static int resIdX6 = 2131297259;
	public static int resIdY6 = 2131297260;
	public static int resIdZ6 = 2131297261;

	/**
	 * Uppercase 7 block, 2131297338 to 2131297394, between resIdLowerZ7 (2131297337) and
	 * resIdLowerA8 (2131297402). resIdT7 through resIdZ7 run consecutively from 2131297388 to
	 * 2131297394.
	 */
	public static int resIdA7 = 2131297338;
	public static int resIdB7 = 2131297341;
	public static int resIdC7 = 2131297343;
	public static int resIdD7 = 2131297347;
	public static int resIdE7 = 2131297348;
	public static int resIdF7 = 2131297349;
	public static int resIdG7 = 2131297350;
	public static int resIdH7 = 2131297352;
	public static int resIdI7 = 2131297353;
	public static int resIdJ7 = 2131297354;
	public static int resIdK7 = 2131297355;
	public static int resIdL7 = 2131297357;
	public static int resIdM7 = 2131297358;
	public static int resIdN7 = 2131297369;
	public static int resIdO7 = 2131297375;
	public static int resIdP7 = 2131297382;
	public static int resIdQ7 = 2131297383;
	public static int resIdR7 = 2131297384;
	public static int resIdS7 = 2131297386;
	public static int resIdT7 = 2131297388;
	public static int resIdU7 = 2131297389;
	public static int resIdV7 = 2131297390;
	public static int resIdW7 = 2131297391;
	public static int resIdX7 = 2131297392;
	public static int resIdY7 = 2131297393;
	public static int resIdZ7 = 2131297394;

	/**
	 * The uppercase series stops partway through this block at resIdI8: nine fields from
	 * 2131297436 to 2131297450. The block starts one above resIdLowerZ8 (2131297435), so resIdI8
	 * holds the largest numeric value in the class.
	 */
	public static int resIdA8 = 2131297436;
	public static int resIdB8 = 2131297437;
	public static int resIdC8 = 2131297440;
	public static int resIdD8 = 2131297442;
	public static int resIdE8 = 2131297445;
	public static int resIdF8 = 2131297446;
	public static int resIdG8 = 2131297448;
	public static int resIdH8 = 2131297449;
	public static int resIdI8 = 2131297450;


	/**
	 * Lowercase plain block, 2131296260 to 2131296433. resIdLowerA is the smallest numeric value
	 * in the class, and resIdLowerZ ends one below resIdA. Gaps are widest near the start:
	 * resIdLowerC 2131296266 to resIdLowerD 2131296314 skips 47 numbers.
	 */
	public static int resIdLowerA = 2131296260;
	public static int resIdLowerB = 2131296261;
	public static int resIdLowerC = 2131296266;
	public static int resIdLowerD = 2131296314;
	public static int resIdLowerE = 2131296333;
	public static int resIdLowerF = 2131296334;
	public static int resIdLowerG = 2131296335;
	public static int resIdLowerH = 2131296336;
	public static int resIdLowerI = 2131296337;
	public static int resIdLowerJ = 2131296338;
	public static int resIdLowerK = 2131296379;
	public static int resIdLowerL = 2131296380;
	public static int resIdLowerM = 2131296381;
	public static int resIdLowerN = 2131296382;
	public static int resIdLowerO = 2131296383;
	public static int resIdLowerP = 2131296384;
	public static int resIdLowerQ = 2131296385;
	public static int resIdLowerR = 2131296392;
	public static int resIdLowerS = 2131296395;
	public static int resIdLowerT = 2131296397;
	public static int resIdLowerU = 2131296410;
	public static int resIdLowerV = 2131296414;
	public static int resIdLowerW = 2131296423;
	public static int resIdLowerX = 2131296426;
	public static int resIdLowerY = 2131296432;
	public static int resIdLowerZ = 2131296433;

	/**
	 * Lowercase 0 block, 2131296469 to 2131296527, fits exactly between resIdZ (2131296468) and
	 * resIdA0 (2131296528). The plain uppercase block, this block and the uppercase 0 block
	 * therefore follow one another in value order without overlap.
	 */
	public static int resIdLowerA0 = 2131296469;
	public static int resIdLowerB0 = 2131296470;
	public static int resIdLowerC0 = 2131296478;
	public static int resIdLowerD0 = 2131296479;
	public static int resIdLowerE0 = 2131296480;
	public static int resIdLowerF0 = 2131296482;
	public static int resIdLowerG0 = 2131296483;
	public static int resIdLowerH0 = 2131296486;
	public static int resIdLowerI0 = 2131296487;
	public static int resIdLowerJ0 = 2131296488;
	public static int resIdLowerK0 = 2131296490;
	public static int resIdLowerL0 = 2131296491;
	public static int resIdLowerM0 = 2131296492;
	public static int resIdLowerN0 = 2131296495;
	public static int resIdLowerO0 = 2131296496;
	public static int resIdLowerP0 = 2131296504;
	public static int resIdLowerQ0 = 2131296508;
	public static int resIdLowerR0 = 2131296509;
	public static int resIdLowerS0 = 2131296510;
	public static int resIdLowerT0 = 2131296520;
	public static int resIdLowerU0 = 2131296522;
	public static int resIdLowerV0 = 2131296523;
	public static int resIdLowerW0 = 2131296524;
	public static int resIdLowerX0 = 2131296525;
	public static int resIdLowerY0 = 2131296526;
	public static int resIdLowerZ0 = 2131296527;

	/**
	 * Lowercase 1 block, 2131296587 to 2131296653, starts right after resIdZ0 (2131296586) and
	 * ends right before resIdA1 (2131296654). resIdLowerA1 through resIdLowerH1 are eight
	 * consecutive numbers, 2131296587 to 2131296594.
	 */
	public static int resIdLowerA1 = 2131296587;
	public static int resIdLowerB1 = 2131296588;
	public static int resIdLowerC1 = 2131296589;
	public static int resIdLowerD1 = 2131296590;
	public static int resIdLowerE1 = 2131296591;
	public static int resIdLowerF1 = 2131296592;
	public static int resIdLowerG1 = 2131296593;
	public static int resIdLowerH1 = 2131296594;
	public static int resIdLowerI1 = 2131296599;
	public static int resIdLowerJ1 = 2131296601;
	public static int resIdLowerK1 = 2131296604;
	public static int resIdLowerL1 = 2131296607;
	public static int resIdLowerM1 = 2131296608;
	public static int resIdLowerN1 = 2131296617;
	public static int resIdLowerO1 = 2131296618;
	public static int resIdLowerP1 = 2131296619;
	public static int resIdLowerQ1 = 2131296620;
	public static int resIdLowerR1 = 2131296628;
	public static int resIdLowerS1 = 2131296637;
	public static int resIdLowerT1 = 2131296638;
	public static int resIdLowerU1 = 2131296643;
	public static int resIdLowerV1 = 2131296644;
	public static int resIdLowerW1 = 2131296650;
	public static int resIdLowerX1 = 2131296651;
	public static int resIdLowerY1 = 2131296652;
	public static int resIdLowerZ1 = 2131296653;

	/**
	 * Lowercase 2 block, 2131296709 to 2131296775, starts one above resIdZ1 (2131296708) and ends
	 * one below resIdA2 (2131296776). resIdLowerQ2 2131296738 to resIdLowerR2 2131296755 skips
	 * sixteen numbers.
	 */
	public static int resIdLowerA2 = 2131296709;
	public static int resIdLowerB2 = 2131296710;
	public static int resIdLowerC2 = 2131296711;
	public static int resIdLowerD2 = 2131296712;
	public static int resIdLowerE2 = 2131296713;
	public static int resIdLowerF2 = 2131296714;
	public static int resIdLowerG2 = 2131296715;
	public static int resIdLowerH2 = 2131296719;
	public static int resIdLowerI2 = 2131296725;
	public static int resIdLowerJ2 = 2131296726;
	public static int resIdLowerK2 = 2131296729;
	public static int resIdLowerL2 = 2131296731;
	public static int resIdLowerM2 = 2131296733;
	public static int resIdLowerN2 = 2131296734;
	public static int resIdLowerO2 = 2131296735;
	public static int resIdLowerP2 = 2131296736;
	public static int resIdLowerQ2 = 2131296738;
	public static int resIdLowerR2 = 2131296755;
	public static int resIdLowerS2 = 2131296756;
	public static int resIdLowerT2 = 2131296757;
	public static int resIdLowerU2 = 2131296758;
	public static int resIdLowerV2 = 2131296759;
	public static int resIdLowerW2 = 2131296764;
	public static int resIdLowerX2 = 2131296772;
	public static int resIdLowerY2 = 2131296774;
	public static int resIdLowerZ2 = 2131296775;

	/**
	 * Lowercase 3 block, 2131296821 to 2131296851, spans only 31 numbers for 26 fields, as the
	 * lowercase 6 block also does. resIdLowerB3 through resIdLowerV3 are 21 consecutive numbers,
	 * 2131296825 to 2131296845.
	 */
	public static int resIdLowerA3 = 2131296821;
	public static int resIdLowerB3 = 2131296825;
	public static int resIdLowerC3 = 2131296826;
	public static int resIdLowerD3 = 2131296827;
	public static int resIdLowerE3 = 2131296828;
	public static int resIdLowerF3 = 2131296829;
	public static int resIdLowerG3 = 2131296830;
	public static int resIdLowerH3 = 2131296831;
	public static int resIdLowerI3 = 2131296832;
	public static int resIdLowerJ3 = 2131296833;
	public static int resIdLowerK3 = 2131296834;
	public static int resIdLowerL3 = 2131296835;
	public static int resIdLowerM3 = 2131296836;
	public static int resIdLowerN3 = 2131296837;
	public static int resIdLowerO3 = 2131296838;
	public static int resIdLowerP3 = 2131296839;
	public static int resIdLowerQ3 = 2131296840;
	public static int resIdLowerR3 = 2131296841;
	public static int resIdLowerS3 = 2131296842;
	public static int resIdLowerT3 = 2131296843;
	public static int resIdLowerU3 = 2131296844;
	public static int resIdLowerV3 = 2131296845;
	public static int resIdLowerW3 = 2131296847;
	public static int resIdLowerX3 = 2131296848;
	public static int resIdLowerY3 = 2131296849;
	public static int resIdLowerZ3 = 2131296851;

	/**
	 * Lowercase 4 block, 2131296899 to 2131296997, between resIdZ3 (2131296898) and resIdA4
	 * (2131296998). resIdLowerA4 to resIdLowerM4 are thirteen consecutive numbers, after which the
	 * values spread out; for example, resIdLowerN4 2131296914 to resIdLowerO4 2131296940 skips 25.
	 */
	public static int resIdLowerA4 = 2131296899;
	public static int resIdLowerB4 = 2131296900;
	public static int resIdLowerC4 = 2131296901;
	public static int resIdLowerD4 = 2131296902;
	public static int resIdLowerE4 = 2131296903;
	public static int resIdLowerF4 = 2131296904;
	public static int resIdLowerG4 = 2131296905;
	public static int resIdLowerH4 = 2131296906;
	public static int resIdLowerI4 = 2131296907;
	public static int resIdLowerJ4 = 2131296908;
	public static int resIdLowerK4 = 2131296909;
	public static int resIdLowerL4 = 2131296910;
	public static int resIdLowerM4 = 2131296911;
	public static int resIdLowerN4 = 2131296914;
	public static int resIdLowerO4 = 2131296940;
	public static int resIdLowerP4 = 2131296942;
	public static int resIdLowerQ4 = 2131296949;
	public static int resIdLowerR4 = 2131296958;
	public static int resIdLowerS4 = 2131296984;
	public static int resIdLowerT4 = 2131296985;
	public static int resIdLowerU4 = 2131296986;
	public static int resIdLowerV4 = 2131296987;
	public static int resIdLowerW4 = 2131296992;
	public static int resIdLowerX4 = 2131296994;
	public static int resIdLowerY4 = 2131296995;
	public static int resIdLowerZ4 = 2131296997;

	/**
	 * Lowercase 5 block, 2131297059 to 2131297120, starts two above resIdZ4 (2131297057) and ends
	 * seven below resIdA5 (2131297127). resIdLowerI5 through resIdLowerP5 run consecutively from
	 * 2131297090 to 2131297097.
	 */
	public static int resIdLowerA5 = 2131297059;
	public static int resIdLowerB5 = 2131297061;
	public static int resIdLowerC5 = 2131297065;
	public static int resIdLowerD5 = 2131297066;
	public static int resIdLowerE5 = 2131297067;
	public static int resIdLowerF5 = 2131297069;
	public static int resIdLowerG5 = 2131297070;
	public static int resIdLowerH5 = 2131297079;
	public static int resIdLowerI5 = 2131297090;
	public static int resIdLowerJ5 = 2131297091;
	public static int resIdLowerK5 = 2131297092;
	public static int resIdLowerL5 = 2131297093;
	public static int resIdLowerM5 = 2131297094;
	public static int resIdLowerN5 = 2131297095;
	public static int resIdLowerO5 = 2131297096;
	public static int resIdLowerP5 = 2131297097;
	public static int resIdLowerQ5 = 2131297100;
	public static int resIdLowerR5 = 2131297103;
	public static int resIdLowerS5 = 2131297106;
	public static int resIdLowerT5 = 2131297107;
	public static int resIdLowerU5 = 2131297108;
	public static int resIdLowerV5 = 2131297109;
	public static int resIdLowerW5 = 2131297110;
	public static int resIdLowerX5 = 2131297111;
	public static int resIdLowerY5 = 2131297114;
	public static int resIdLowerZ5 = 2131297120;

	/**
	 * Lowercase 6 block, 2131297173 to 2131297203, starts two above resIdZ5 (2131297171) and ends
	 * one below resIdA6 (2131297204). resIdLowerP6 through resIdLowerZ6 are eleven consecutive
	 * numbers, 2131297193 to 2131297203.
	 */
	public static int resIdLowerA6 = 2131297173;
	public static int resIdLowerB6 = 2131297174;
	public static int resIdLowerC6 = 2131297176;
	public static int resIdLowerD6 = 2131297177;
	public static int resIdLowerE6 = 2131297178;
	public static int resIdLowerF6 = 2131297179;
	public static int resIdLowerG6 = 2131297180;
	public static int resIdLowerH6 = 2131297182;
	public static int resIdLowerI6 = 2131297183;
	public static int resIdLowerJ6 = 2131297184;
	public static int resIdLowerK6 = 2131297185;
	public static int resIdLowerL6 = 2131297187;
	public static int resIdLowerM6 = 2131297188;
	public static int resIdLowerN6 = 2131297189;
	public static int resIdLowerO6 = 2131297190;
	public static int resIdLowerP6 = 2131297193;
	public static int resIdLowerQ6 = 2131297194;
	public static int resIdLowerR6 = 2131297195;
	public static int resIdLowerS6 = 2131297196;
	public static int resIdLowerT6 = 2131297197;
	public static int resIdLowerU6 = 2131297198;
	public static int resIdLowerV6 = 2131297199;
	public static int resIdLowerW6 = 2131297200;
	public static int resIdLowerX6 = 2131297201;
	public static int resIdLowerY6 = 2131297202;
	public static int resIdLowerZ6 = 2131297203;

	/**
	 * Lowercase 7 block, 2131297262 to 2131297337, sits directly after resIdZ6 (2131297261) and
	 * directly before resIdA7 (2131297338). resIdLowerA7 through resIdLowerM7 are thirteen
	 * consecutive numbers; after resIdLowerU7 (2131297296), the next value, resIdLowerV7, is
	 * 2131297314, seventeen numbers later.
	 */
	public static int resIdLowerA7 = 2131297262;
	public static int resIdLowerB7 = 2131297263;
	public static int resIdLowerC7 = 2131297264;
	public static int resIdLowerD7 = 2131297265;
	public static int resIdLowerE7 = 2131297266;
	public static int resIdLowerF7 = 2131297267;
	public static int resIdLowerG7 = 2131297268;
	public static int resIdLowerH7 = 2131297269;
	public static int resIdLowerI7 = 2131297270;
	public static int resIdLowerJ7 = 2131297271;
	public static int resIdLowerK7 = 2131297272;
	public static int resIdLowerL7 = 2131297273;
	public static int resIdLowerM7 = 2131297274;
	public static int resIdLowerN7 = 2131297280;
	public static int resIdLowerO7 = 2131297284;
	public static int resIdLowerP7 = 2131297290;
	public static int resIdLowerQ7 = 2131297292;
	public static int resIdLowerR7 = 2131297293;
	public static int resIdLowerS7 = 2131297294;
	public static int resIdLowerT7 = 2131297295;
	public static int resIdLowerU7 = 2131297296;
	public static int resIdLowerV7 = 2131297314;
	public static int resIdLowerW7 = 2131297315;
	public static int resIdLowerX7 = 2131297320;
	public static int resIdLowerY7 = 2131297330;
	public static int resIdLowerZ7 = 2131297337;

	/**
	 * Lowercase 8 block, 2131297402 to 2131297435, starts eight above resIdZ7 (2131297394) and
	 * ends one below resIdA8. Unlike the uppercase series, the lowercase series runs its full last
	 * block, resIdLowerA8 to resIdLowerZ8.
	 */
	public static int resIdLowerA8 = 2131297402;
	public static int resIdLowerB8 = 2131297403;
	public static int resIdLowerC8 = 2131297404;
	public static int resIdLowerD8 = 2131297405;
	public static int resIdLowerE8 = 2131297406;
	public static int resIdLowerF8 = 2131297408;
	public static int resIdLowerG8 = 2131297409;
	public static int resIdLowerH8 = 2131297410;
	public static int resIdLowerI8 = 2131297411;
	public static int resIdLowerJ8 = 2131297413;
	public static int resIdLowerK8 = 2131297414;
	public static int resIdLowerL8 = 2131297415;
	public static int resIdLowerM8 = 2131297416;
	public static int resIdLowerN8 = 2131297417;
	public static int resIdLowerO8 = 2131297418;
	public static int resIdLowerP8 = 2131297419;
	public static int resIdLowerQ8 = 2131297420;
	public static int resIdLowerR8 = 2131297422;
	public static int resIdLowerS8 = 2131297423;
	public static int resIdLowerT8 = 2131297425;
	public static int resIdLowerU8 = 2131297427;
	public static int resIdLowerV8 = 2131297428;
	public static int resIdLowerW8 = 2131297429;
	public static int resIdLowerX8 = 2131297430;
	public static int resIdLowerY8 = 2131297432;
	public static int resIdLowerZ8 = 2131297435;
	/** Views of a tab card (layouts tab_item, tab_item_alt); the card's icon is its close button. */
	public static int tabThumbnail = net.fast.web.browser.R.id.tabThumbnail;
	/**
	 * From here on, the fields hold no literal; each takes its value from R.id when ResourceIdsE
	 * is initialized. Their numbers are not visible here, so the value ordering of the blocks
	 * above says nothing about them. The field name tabIcon differs from its source entry
	 * closeTab, so renaming either side must keep this pairing.
	 */
	public static int tabIcon = net.fast.web.browser.R.id.closeTab;
	public static int tabTitle = net.fast.web.browser.R.id.tabTitle;
	public static int tabUrl = net.fast.web.browser.R.id.tabUrl;

	// Views of the backup dialog and the brightness panel (helper "settings").
	public static int importItem = net.fast.web.browser.R.id.importItem;
	/**
	 * Each backup-dialog field keeps the name of the R.id entry it reads, so a lookup by the name
	 * used here finds the same view name in R.id.
	 */
	public static int backupItem = net.fast.web.browser.R.id.backupItem;
	public static int selectFileItem = net.fast.web.browser.R.id.selectFileItem;
	public static int selectFileIcon = net.fast.web.browser.R.id.selectFileIcon;
	public static int backupRow = net.fast.web.browser.R.id.backupRow;
	public static int restoreButton = net.fast.web.browser.R.id.restoreButton;
	public static int backupNameText = net.fast.web.browser.R.id.backupNameText;
	/**
	 * ResourceIdsG holds the matching layout fields, backupDialogLayout and brightnessLayout,
	 * under the same "settings" heading.
	 */
	public static int brightnessSeekBar = net.fast.web.browser.R.id.brightnessSeekBar;
	public static int maskView = net.fast.web.browser.R.id.maskView;
}
