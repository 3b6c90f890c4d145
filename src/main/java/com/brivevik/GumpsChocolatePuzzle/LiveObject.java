package com.brivevik.GumpsChocolatePuzzle;

public class LiveObject {
	public int objx, objy, state, type, Vx, currentFrame, totalFrame, frameTime;
	public long changeTime;
}
