/*
 * This is the root of the upgrade chain; its default handler ignores both version numbers.
 */
package app.download2;

public abstract class VersionChangeListener
{
    public void onVersionChanged(int oldVersion, int newVersion)
    {

    }
}
