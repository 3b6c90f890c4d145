/*
 * Mutable holder for a tile's position, state, kind and frame counters.
 */
package com.brivevik.GumpsChocolatePuzzle;

public class LiveObject {
	public int objx, objy, state, type, visible, currentFrame, totalFrame, frameTime;
	public long changeTime;
}
