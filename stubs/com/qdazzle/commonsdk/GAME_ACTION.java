/*
 * Stand-in for the game platform SDK (sign-in, billing, statistics), not the SDK itself: the
 * statistics actions the game reports.
 */
package com.qdazzle.commonsdk;

public enum GAME_ACTION {
    SELECT_SERVER, CREATE_ROLE, ENTER_SERVER, LOGIN_GAME, ROLE_LEVEL_UP, LOAD_RESOURCE
}
