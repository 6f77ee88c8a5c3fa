package com.ralleZa.cablemovielibrary;

import android.os.Bundle;

/** Receives the channel button click of a pgcell row with the row's bundle. */
public interface Ipgcell {
	/**
	 * d is the bundle of the row whose channel button was clicked.
	 */
	void btnch_click(Bundle d);
}
