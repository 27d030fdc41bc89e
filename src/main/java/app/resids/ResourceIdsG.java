/*
 * Holds further int resource ids in the same form as ResourceIdsE: public static, non-final fields
 * of an abstract class, read as ResourceIdsG.name. Its numeric fields, from 2131492892 to
 * 2131493180, sit above every numeric value in ResourceIdsE and ResourceIdsF. In value order the
 * blocks again alternate, lowercase first. The last two fields read R.layout entries instead.
 */
package app.resids;

// Generated resource id constants.
public abstract class ResourceIdsG
{

	/**
	 * Uppercase plain block, 2131492976 to 2131493011. It comes after resIdLowerZ (2131492957) and
	 * ends one below resIdLowerA0 (2131493012).
	 */
	public static int resIdA = 2131492976;
	public static int resIdB = 2131492977;
	public static int resIdC = 2131492981;
	public static int resIdD = 2131492982;
	public static int resIdE = 2131492985;
	public static int resIdF = 2131492986;
	public static int resIdG = 2131492987;
	public static int resIdH = 2131492988;
	public static int resIdI = 2131492989;
	public static int resIdJ = 2131492991;
	public static int resIdK = 2131492992;
	public static int resIdL = 2131492994;
	public static int resIdM = 2131492995;
	public static int resIdN = 2131492996;
	public static int resIdO = 2131492998;
	public static int resIdP = 2131493001;
	public static int resIdQ = 2131493002;
	public static int resIdR = 2131493003;
	public static int resIdS = 2131493004;
	public static int resIdT = 2131493005;
	public static int resIdU = 2131493006;
	public static int resIdV = 2131493007;
	public static int resIdW = 2131493008;
	public static int resIdX = 2131493009;
	public static int resIdY = 2131493010;
	public static int resIdZ = 2131493011;

	/**
	 * Lowercase plain block, starting at 2131492892, the smallest value in the class. resIdLowerA
	 * to resIdLowerG are seven consecutive numbers, and the block ends with wider steps, up to
	 * resIdLowerZ at 2131492957.
	 */
	public static int resIdLowerA = 2131492892;
	public static int resIdLowerB = 2131492893;
	public static int resIdLowerC = 2131492894;
	public static int resIdLowerD = 2131492895;
	public static int resIdLowerE = 2131492896;
	public static int resIdLowerF = 2131492897;
	public static int resIdLowerG = 2131492898;
	public static int resIdLowerH = 2131492905;
	public static int resIdLowerI = 2131492906;
	public static int resIdLowerJ = 2131492907;
	public static int resIdLowerK = 2131492908;
	public static int resIdLowerL = 2131492909;
	public static int resIdLowerM = 2131492910;
	public static int resIdLowerN = 2131492912;
	public static int resIdLowerO = 2131492913;
	public static int resIdLowerP = 2131492914;
	public static int resIdLowerQ = 2131492915;
	public static int resIdLowerR = 2131492916;
	public static int resIdLowerS = 2131492917;
	public static int resIdLowerT = 2131492918;
	public static int resIdLowerU = 2131492919;
	public static int resIdLowerV = 2131492921;
	public static int resIdLowerW = 2131492922;
	public static int resIdLowerX = 2131492942;
	public static int resIdLowerY = 2131492948;
	public static int resIdLowerZ = 2131492957;

	/**
	 * Uppercase 0 block, 2131493048 to 2131493175, follows resIdLowerZ0 (2131493047) directly. It
	 * holds the class's widest gap: resIdS0 2131493086 to resIdT0 2131493134 skips 47 numbers.
	 */
	public static int resIdA0 = 2131493048;
	public static int resIdB0 = 2131493050;
	public static int resIdC0 = 2131493051;
	public static int resIdD0 = 2131493052;
	public static int resIdE0 = 2131493053;
	public static int resIdF0 = 2131493054;
	public static int resIdG0 = 2131493056;
	public static int resIdH0 = 2131493057;
	public static int resIdI0 = 2131493058;
	public static int resIdJ0 = 2131493059;
	public static int resIdK0 = 2131493060;
	public static int resIdL0 = 2131493061;
	public static int resIdM0 = 2131493062;
	public static int resIdN0 = 2131493066;
	public static int resIdO0 = 2131493070;
	public static int resIdP0 = 2131493071;
	public static int resIdQ0 = 2131493075;
	public static int resIdR0 = 2131493085;
	public static int resIdS0 = 2131493086;
	public static int resIdT0 = 2131493134;
	public static int resIdU0 = 2131493146;
	public static int resIdV0 = 2131493151;
	public static int resIdW0 = 2131493152;
	public static int resIdX0 = 2131493153;
	public static int resIdY0 = 2131493168;
	public static int resIdZ0 = 2131493175;

	/**
	 * Lowercase 0 block, 2131493012 to 2131493047, fits exactly between resIdZ and resIdA0.
	 * resIdLowerQ0 through resIdLowerZ0 are ten consecutive numbers.
	 */
	public static int resIdLowerA0 = 2131493012;
	public static int resIdLowerB0 = 2131493013;
	public static int resIdLowerC0 = 2131493015;
	public static int resIdLowerD0 = 2131493018;
	public static int resIdLowerE0 = 2131493020;
	public static int resIdLowerF0 = 2131493022;
	public static int resIdLowerG0 = 2131493023;
	public static int resIdLowerH0 = 2131493024;
	public static int resIdLowerI0 = 2131493025;
	public static int resIdLowerJ0 = 2131493026;
	public static int resIdLowerK0 = 2131493031;
	public static int resIdLowerL0 = 2131493032;
	public static int resIdLowerM0 = 2131493033;
	public static int resIdLowerN0 = 2131493034;
	public static int resIdLowerO0 = 2131493035;
	public static int resIdLowerP0 = 2131493036;
	public static int resIdLowerQ0 = 2131493038;
	public static int resIdLowerR0 = 2131493039;
	public static int resIdLowerS0 = 2131493040;
	public static int resIdLowerT0 = 2131493041;
	public static int resIdLowerU0 = 2131493042;
	public static int resIdLowerV0 = 2131493043;
	public static int resIdLowerW0 = 2131493044;
	public static int resIdLowerX0 = 2131493045;
	public static int resIdLowerY0 = 2131493046;
	public static int resIdLowerZ0 = 2131493047;

	/**
	 * The lowercase 1 block has only four fields, 2131493176 to 2131493180, skipping 2131493179.
	 * resIdLowerD1 holds the largest numeric value in the class.
	 */
	public static int resIdLowerA1 = 2131493176;
	public static int resIdLowerB1 = 2131493177;
	public static int resIdLowerC1 = 2131493178;
	public static int resIdLowerD1 = 2131493180;

	// Layouts of the backup dialog and the brightness panel (helper "settings").
	public static int backupDialogLayout = net.fast.web.browser.R.layout.dialog_backup;
	/**
	 * These two fields get their values from R.layout when ResourceIdsG is initialized. Their
	 * numbers are therefore not part of the ordering above.
	 */
	public static int brightnessLayout = net.fast.web.browser.R.layout.brightness_panel;
}
