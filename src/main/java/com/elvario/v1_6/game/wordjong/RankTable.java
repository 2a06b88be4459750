package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.script.TypedStruct;

public final class RankTable {
	private int numRanks;
	private int rankIndex;
	private static RankEntry[] ranks;
	private boolean complete;
	private int points;
	private String name;
	private static String[] materials;
	private static String[] materialNames;
	private static String imageExtension;
	
	public RankTable(TypedStruct ss) {
		// When ranks are first built, a missing numRanks yields -1 and the array allocation throws
		// NegativeArraySizeException.
		numRanks = ss.getInt("numRanks", -1);
		// Checked only for presence; the value is not kept.
		ss.requireInt("pointsPerIncrement");
		// The static tables are filled from the first struct only, and later instances ignore
		// these keys. They must be set before ranks are built, because RankEntry reads them.
		if (null == materials || null == materialNames || null == imageExtension) {
			materials = (String[])ss.requireValue("materials");
			materialNames = (String[])ss.requireValue("materialNames");
			imageExtension = ss.requireString("imageExtension");
		}
		
		// Shared by every instance; rank structs are read once.
		if (null == ranks) {
			ranks = new RankEntry[numRanks];
			for (int i = 0; i < numRanks; ++i)	{			// read info for each rank
				StructValue r = ss.requireStruct("rank_" + (i + 1));
				ranks[i] = new RankEntry(this, r);
			}
		}
		rankIndex = 0;										// default rank
		complete = false;
		name = "";											// no name yet
	}
	
	private static final String getMaterial(int i) {
		return materials[i];
	}

	static final String getMaterialPrefix(int i) {
		return getMaterial(i);
	}

	public static final String getImageExtension() {
		return imageExtension;
	}
	
	public final int getPoints() {
		return points;
	}
	
	public final String getName() {
		return name;
	}
	
	public final String getImage() {
		return RankEntry.getImageName(ranks[rankIndex]);
	}
	
	public final void setComplete(boolean complete) {
		this.complete = complete;
	}
	
	public final boolean isComplete() {
		return complete;
	}
	
	/**
	 * Sets rank index from argument, sets associated points and title
	 * @param index	index of rank, count starts from 1
	 * @param title title of rank
	 * @param points	points associated with the rank
	 */
	public final void setRank(int index, String title, int points) {
		// The index is 1-based, so index 1 selects ranks[0]. getImage needs 1..numRanks.
		this.rankIndex = index - 1;
		this.points = points;
		this.name = title;
	}
}
