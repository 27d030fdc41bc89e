package app.resids;

// Generated resource id constants.
public abstract class ResourceIdsF
{

	/**
	 * 2131361829 = 0x7F0A0025. Its upper 16 bits differ from every ResourceIdsE value, so it
	 * cannot equal any of them.
	 */
	public static int resIdLowerA = 2131361829;

}
