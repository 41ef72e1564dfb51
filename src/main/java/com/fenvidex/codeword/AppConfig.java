/*
 * Holds app-wide static settings: store page links, the backup server base address, title and
 * description string ids, and hint counts for each difficulty. getHintCount maps difficulty 1 to 9
 * to its own count and falls back to defaultCount for any other value. checkLite inspects the
 * package name once and caches the answer in liteBuild. isLite only returns that cached flag,
 * which stays false until checkLite or detectLite has run.
 */
package com.fenvidex.codeword;

import android.content.pm.ApplicationInfo;
import android.net.Uri;

public class AppConfig
{
    public static final  Uri devPageUri       = Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
    public static final  Uri liteUri          = Uri.parse("https://play.google.com/store/apps/details?id=com.example.codeword.lite");
    public static final  Uri fullUri          = Uri.parse("https://play.google.com/store/apps/details?id=com.example.codeword.full");
    /**
     * Base address of the backup server; the backup and restore URLs are built from it. Not final,
     * so a test or a try can point it at a server on this machine.
     */
    public static String backupServerUrl    = "https://backup.example/backup/api/1.0/";
    public static int titleResId             = StringIds.appName;
    public static int descriptionResId      = StringIds.appDescription;
    protected static int defaultCount           = 20;
    protected static int hintCount1             = 5;
    protected static int hintCount2             = 5;
    protected static int hintCount3             = 5;
    protected static int hintCount4             = 2;
    protected static int hintCount5             = 2;
    protected static int hintCount6             = 2;
    protected static int hintCount7             = 2;
    protected static int hintCount8             = 2;
    protected static int hintCount9             = 2;
    public static int packCount = 10;
    public  static boolean  enabled = true;

    private static boolean liteBuild = false;
    private static boolean firstCheck = true;

    /**
     * With the values set here, difficulty 4 gives hintCount4, which is 2, while 0, 10 or a
     * negative difficulty matches no branch and gives defaultCount, which is 20.
     */
    public static int getHintCount(int difficulty)
    {
        int hintCount = defaultCount;
        if(difficulty==1)
            hintCount = hintCount1;
        else if(difficulty==2)
            hintCount = hintCount2;
        else if(difficulty==3)
            hintCount = hintCount3;
        else if(difficulty==4)
            hintCount = hintCount4;
        else if(difficulty==5)
            hintCount = hintCount5;
        else if(difficulty==6)
            hintCount = hintCount6;
        else if(difficulty==7)
            hintCount = hintCount7;
        else if(difficulty==8)
            hintCount = hintCount8;
        else if(difficulty==9)
            hintCount = hintCount9;
        return hintCount;
    }
    public static boolean isLite()
    {
        return liteBuild;
    }
    public static boolean checkLite(ApplicationInfo applicationInfo)
    {
        // Only the first call inspects the package. Later calls return the cached flag even when
        // given a different ApplicationInfo.
        if(firstCheck)
        {
            detectLite(applicationInfo);
            firstCheck=false;
        }
        return liteBuild;
    }
    public static boolean isTrialBuild()
    {
        return false;
    }
    public static void detectLite(ApplicationInfo applicationInfo)
    {
        // Case-sensitive substring match anywhere in the package name, so
        // "com.example.codeword.lite" counts as lite.
        liteBuild = applicationInfo.packageName.contains("lite");
    }
}
