/*
 * Stand-in for the Bee7 SDK's Bee7GameWallViewsInterface (com.bee7.gamewall.interfaces): a game's
 * own views for the wall. The code here never supplies one, so the stand-in wall uses its own.
 */
package com.bee7.gamewall.interfaces;

public interface Bee7GameWallViewsInterface {
}
