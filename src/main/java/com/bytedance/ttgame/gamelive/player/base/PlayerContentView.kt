/*
 * Declares an empty interface with no members for implementers to carry.
 */
package com.bytedance.ttgame.gamelive.player.base

public interface PlayerContentView {

}
