/*
 * Holds six lowercase int ids, 2131558401 to 2131558409, as public static fields read as
 * ResourceIdsH.name.
 */
package app.resids;

// Generated resource id constants.
public abstract class ResourceIdsH
{

	public static int resIdLowerA = 2131558401;
	public static int resIdLowerB = 2131558402;
	public static int resIdLowerC = 2131558404;
	public static int resIdLowerD = 2131558406;
	public static int resIdLowerE = 2131558408;
	public static int resIdLowerF = 2131558409;


}
