/*
 * Gives the fixed version.php path, with no app id, parameters or checksum.
 */
package com.norvavel.happy_song.model;

public class VersionReq{

	@Override
	public String toString() {
		return "version.php";
	}
}
