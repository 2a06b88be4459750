package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.script.StructValue;

final class RankEntry {
	private String imageName;
	private int materialNum;
	
	public RankEntry(RankTable rankTbl, StructValue ss) {
		// The name is required but not kept.
		ss.requireString("name");
		materialNum = ss.requireInt("materialNum");
		ss.requireInt("pointsRequired");					// unused
		int imageNum = ss.requireInt("imageNumber");
		// Numbers below 10 get a leading zero, so 7 gives prefix plus "07" and 12 gives prefix
		// plus "12", before the extension. RankTable's static materials and extension must already
		// be loaded, which its constructor does before building entries.
		if (imageNum >= 10)
			imageName = RankTable.getMaterialPrefix(materialNum) + ss.requireInt("imageNumber");
		else
			imageName = RankTable.getMaterialPrefix(materialNum) + "0" + ss.requireInt("imageNumber");
		imageName += RankTable.getImageExtension(); 
	}
	
	static final String getImageName(RankEntry entry) {
		return entry.imageName;
	}


}
