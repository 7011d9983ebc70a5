package com.evrania.sdk.facebook.entity;

/**
 * A friend who does not play the game yet. getInvitableFriends does not fetch them yet.
 */
public class FbInvitableFriend {
}
