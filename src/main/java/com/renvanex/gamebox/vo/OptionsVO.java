/*
 * Holds a set of named settings, each kept as a nullable String under a lower-case key, and turns
 * them into a text dump. Setters fill the fields in any order, and nothing is parsed, checked or
 * defaulted, so each getter returns exactly what was set, or null. toString is the only place the
 * fields are combined: it appends one key:value line per field in a fixed order and then strips
 * the lines whose value printed as null. The dump order comes from the appends in toString, not
 * from the order in which setters were called.
 */
package com.renvanex.gamebox.vo;

public class OptionsVO {
	/**
	 * Each field is a String with no default, so a field whose setter never ran reads as null from
	 * its getter.
	 */
	private String mp_username;
	private String game_difficulty;
	private String game_thirdperson;
	private String gfx_pixeldensity;

	/**
	 * These accessors and the ones below only read or store the field; nothing is trimmed, parsed
	 * or validated, so an empty string is kept and, unlike null, still shows in the dump as
	 * "key:".
	 */
	public String getMp_username() {
		return mp_username;
	}

	public void setMp_username(String mp_username) {
		this.mp_username = mp_username;
	}

	public String getGame_difficulty() {
		return game_difficulty;
	}

	public void setGame_difficulty(String game_difficulty) {
		this.game_difficulty = game_difficulty;
	}

	public String getGame_thirdperson() {
		return game_thirdperson;
	}

	public void setGame_thirdperson(String game_thirdperson) {
		this.game_thirdperson = game_thirdperson;
	}

	public String getGfx_pixeldensity() {
		return gfx_pixeldensity;
	}

	public void setGfx_pixeldensity(String gfx_pixeldensity) {
		this.gfx_pixeldensity = gfx_pixeldensity;
	}

	/**
	 * These 23 fields follow the same pattern; a new field here also needs its own append in
	 * toString, and its key must use only lower-case letters and underscores for an unset value to
	 * be stripped.
	 */
	private String mp_server_visible;
	private String game_flatworldlayers;
	private String game_limitworldsize;
	private String ctrl_sensitivity;
	private String ctrl_invertmouse;
	private String ctrl_islefthanded;
	private String ctrl_usetouchscreen;
	private String ctrl_usetouchjoypad;
	private String feedback_vibration;
	private String gfx_renderdistance_new;
	private String gfx_fancygraphics;
	private String gfx_fancyskies;
	private String gfx_animatetextures;
	private String gfx_hidegui;
	private String gfx_gamma;
	private String audio_sound;
	private String dev_autoloadlevel;
	private String dev_showchunkmap;
	private String dev_disablefilesystem;
	private String old_game_version_major;
	private String old_game_version_minor;
	private String old_game_version_patch;
	private String old_game_version_beta;

	public String getMp_server_visible() {
		return mp_server_visible;
	}

	public void setMp_server_visible(String mp_server_visible) {
		this.mp_server_visible = mp_server_visible;
	}

	public String getGame_flatworldlayers() {
		return game_flatworldlayers;
	}

	public void setGame_flatworldlayers(String game_flatworldlayers) {
		this.game_flatworldlayers = game_flatworldlayers;
	}

	public String getGame_limitworldsize() {
		return game_limitworldsize;
	}

	public void setGame_limitworldsize(String game_limitworldsize) {
		this.game_limitworldsize = game_limitworldsize;
	}

	public String getCtrl_sensitivity() {
		return ctrl_sensitivity;
	}

	public void setCtrl_sensitivity(String ctrl_sensitivity) {
		this.ctrl_sensitivity = ctrl_sensitivity;
	}

	public String getCtrl_invertmouse() {
		return ctrl_invertmouse;
	}

	public void setCtrl_invertmouse(String ctrl_invertmouse) {
		this.ctrl_invertmouse = ctrl_invertmouse;
	}

	public String getCtrl_islefthanded() {
		return ctrl_islefthanded;
	}

	public void setCtrl_islefthanded(String ctrl_islefthanded) {
		this.ctrl_islefthanded = ctrl_islefthanded;
	}

	public String getCtrl_usetouchscreen() {
		return ctrl_usetouchscreen;
	}

	public void setCtrl_usetouchscreen(String ctrl_usetouchscreen) {
		this.ctrl_usetouchscreen = ctrl_usetouchscreen;
	}

	public String getCtrl_usetouchjoypad() {
		return ctrl_usetouchjoypad;
	}

	public void setCtrl_usetouchjoypad(String ctrl_usetouchjoypad) {
		this.ctrl_usetouchjoypad = ctrl_usetouchjoypad;
	}

	public String getFeedback_vibration() {
		return feedback_vibration;
	}

	public void setFeedback_vibration(String feedback_vibration) {
		this.feedback_vibration = feedback_vibration;
	}

	public String getGfx_renderdistance_new() {
		return gfx_renderdistance_new;
	}

	public void setGfx_renderdistance_new(String gfx_renderdistance_new) {
		this.gfx_renderdistance_new = gfx_renderdistance_new;
	}

	public String getGfx_fancygraphics() {
		return gfx_fancygraphics;
	}

	public void setGfx_fancygraphics(String gfx_fancygraphics) {
		this.gfx_fancygraphics = gfx_fancygraphics;
	}

	public String getGfx_fancyskies() {
		return gfx_fancyskies;
	}

	public void setGfx_fancyskies(String gfx_fancyskies) {
		this.gfx_fancyskies = gfx_fancyskies;
	}

	public String getGfx_animatetextures() {
		return gfx_animatetextures;
	}

	public void setGfx_animatetextures(String gfx_animatetextures) {
		this.gfx_animatetextures = gfx_animatetextures;
	}

	public String getGfx_hidegui() {
		return gfx_hidegui;
	}

	public void setGfx_hidegui(String gfx_hidegui) {
		this.gfx_hidegui = gfx_hidegui;
	}

	public String getGfx_gamma() {
		return gfx_gamma;
	}

	public void setGfx_gamma(String gfx_gamma) {
		this.gfx_gamma = gfx_gamma;
	}

	public String getAudio_sound() {
		return audio_sound;
	}

	public void setAudio_sound(String audio_sound) {
		this.audio_sound = audio_sound;
	}

	public String getDev_autoloadlevel() {
		return dev_autoloadlevel;
	}

	public void setDev_autoloadlevel(String dev_autoloadlevel) {
		this.dev_autoloadlevel = dev_autoloadlevel;
	}

	public String getDev_showchunkmap() {
		return dev_showchunkmap;
	}

	public void setDev_showchunkmap(String dev_showchunkmap) {
		this.dev_showchunkmap = dev_showchunkmap;
	}

	public String getDev_disablefilesystem() {
		return dev_disablefilesystem;
	}

	public void setDev_disablefilesystem(String dev_disablefilesystem) {
		this.dev_disablefilesystem = dev_disablefilesystem;
	}

	/**
	 * The four old_game_version_* values are separate strings and are never joined or compared
	 * anywhere in this class.
	 */
	public String getOld_game_version_major() {
		return old_game_version_major;
	}

	public void setOld_game_version_major(String old_game_version_major) {
		this.old_game_version_major = old_game_version_major;
	}

	public String getOld_game_version_minor() {
		return old_game_version_minor;
	}

	public void setOld_game_version_minor(String old_game_version_minor) {
		this.old_game_version_minor = old_game_version_minor;
	}

	public String getOld_game_version_patch() {
		return old_game_version_patch;
	}

	public void setOld_game_version_patch(String old_game_version_patch) {
		this.old_game_version_patch = old_game_version_patch;
	}

	public String getOld_game_version_beta() {
		return old_game_version_beta;
	}

	public void setOld_game_version_beta(String old_game_version_beta) {
		this.old_game_version_beta = old_game_version_beta;
	}

	/**
	 * Leaves every field null, so toString on a fresh instance strips all 27 lines and returns an
	 * empty string.
	 */
	public OptionsVO() {
		super();
	}

	/**
	 * Builds a readable dump with one "key:value" line per field, each ending in CRLF. A null
	 * field is left out. The first four keys come first, then the rest in declaration order, so the
	 * dump is stable for diffing. The key text in each line is typed out by hand rather than taken
	 * from the field name. After renaming a field, update the matching line here as well, or the
	 * dump will show the old key next to the new value. No separator follows the last line, and
	 * the result always ends with CRLF.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// String concatenation turns a null field into the four letters "null", which is the text
		// the final replaceAll looks for.
		sb.append("mp_username:" + mp_username + "\r\n");
		sb.append("game_difficulty:" + game_difficulty + "\r\n");
		sb.append("game_thirdperson:" + game_thirdperson + "\r\n");
		sb.append("gfx_pixeldensity:" + gfx_pixeldensity + "\r\n");
		
		// The blank line above puts nothing in the output; the remaining keys follow directly
		// after gfx_pixeldensity.
		sb.append("mp_server_visible:" + mp_server_visible + "\r\n");
		sb.append("game_flatworldlayers:" + game_flatworldlayers + "\r\n");
		sb.append("game_limitworldsize:" + game_limitworldsize + "\r\n");
		sb.append("ctrl_sensitivity:" + ctrl_sensitivity + "\r\n");
		sb.append("ctrl_invertmouse:" + ctrl_invertmouse + "\r\n");
		sb.append("ctrl_islefthanded:" + ctrl_islefthanded + "\r\n");
		sb.append("ctrl_usetouchscreen:" + ctrl_usetouchscreen + "\r\n");
		sb.append("ctrl_usetouchjoypad:" + ctrl_usetouchjoypad + "\r\n");
		sb.append("feedback_vibration:" + feedback_vibration + "\r\n");
		sb.append("gfx_renderdistance_new:" + gfx_renderdistance_new + "\r\n");
		sb.append("gfx_fancygraphics:" + gfx_fancygraphics + "\r\n");
		sb.append("gfx_fancyskies:" + gfx_fancyskies + "\r\n");
		sb.append("gfx_animatetextures:" + gfx_animatetextures + "\r\n");
		sb.append("gfx_hidegui:" + gfx_hidegui + "\r\n");
		sb.append("gfx_gamma:" + gfx_gamma + "\r\n");
		sb.append("audio_sound:" + audio_sound + "\r\n");
		sb.append("dev_autoloadlevel:" + dev_autoloadlevel + "\r\n");
		sb.append("dev_showchunkmap:" + dev_showchunkmap + "\r\n");
		sb.append("dev_disablefilesystem:" + dev_disablefilesystem + "\r\n");
		sb.append("old_game_version_major:" + old_game_version_major + "\r\n");
		sb.append("old_game_version_minor:" + old_game_version_minor + "\r\n");
		sb.append("old_game_version_patch:" + old_game_version_patch + "\r\n");
		// The last line also ends in CRLF, which the removal pattern needs; without it an unset
		// final field would stay as "old_game_version_beta:null".
		sb.append("old_game_version_beta:" + old_game_version_beta + "\r\n");
		
		// Keys the file did not have are left out rather than written as "key:null".
		return sb.toString().replaceAll("(?m)^[a-z_]+:null\r\n", "");
	}

}
