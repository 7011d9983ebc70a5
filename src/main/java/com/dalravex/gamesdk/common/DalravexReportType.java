/*
 * Integer codes for kinds of game event report, spaced in hundreds, with RealName at 600 and
 * Billboard at 601 in the same block.
 */
package com.dalravex.gamesdk.common;

public final class DalravexReportType {
    public static final int Invalid = 0;
    public static final int Login = 100;
    public static final int CreateRole = 200;
    public static final int LevelUp = 300;
    public static final int EnterScene = 400;
    public static final int Logout = 500;
    public static final int RealName = 600;
    public static final int Billboard = 601;
}
