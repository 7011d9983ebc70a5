/*
 * Integer result types numbered 0 to 8, one for each operation name, with Invalid at 0.
 */
package com.dalravex.gamesdk.common;

public final class DalravexResultType {
    public static final int Invalid = 0;
    public static final int Init = 1;
    public static final int Login = 2;
    public static final int Logout = 3;
    public static final int Pay = 4;
    public static final int SwitchUser = 5;
    public static final int System = 6;
    public static final int CheckCreateRole = 7;
    public static final int CallResult = 8;
}
