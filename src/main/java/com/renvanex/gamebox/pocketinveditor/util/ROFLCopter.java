/*
 * Holds four multi-line text frames of an ASCII helicopter drawing, each one string with embedded
 * newlines.
 */
package com.renvanex.gamebox.pocketinveditor.util;

/**
 * ASCII art animation frames.
 */
public final class ROFLCopter
{
	/**
	 * The frames differ only in the rotor text and where the letters sit on the left, so showing
	 * them in turn makes the picture move.
	 */
	public static final String[] frames =
	{
		"           ROFL|LFOR\n               |\nLOL-------------------\n   \\________    LMAO  \\\n            \\         /\n             \\_______/\n               /    \\",
		"               #\nL              |\n O -------------------\n  L\\________    LMAO  \\\n            \\         /\n             \\_______/\n               /    \\",
		"           LFOR|ROFL\n L             |\n O -------------------\n L \\________    LMAO  \\\n            \\         /\n             \\_______/\n               /    \\",
		"               @\n  L            |\n O -------------------\nL  \\________    LMAO  \\\n            \\         /\n             \\_______/\n               /    \\"
	};
}
