/*
 * Builds a WHERE clause plus its arguments for the upload provider from an optional status mask
 * and any number of encoded extras pairs.
 */
package com.gardebex.bfc.component.upload.share;

import com.gardebex.bfc.util.converter.ExtrasConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters for the upload provider: public status flags as a bit mask, and whole name=value extras.
 */
public class Query {
	private Integer mStatusFlags;
	private final List<String> mExtras = new ArrayList<String>();

	public Query setFilterByStatus(int flags) {
		mStatusFlags = flags;
		return this;
	}

	public Query addFilterByExtras(String[] names, String[] values) {
		for (int i = 0; i < names.length; i++) {
			mExtras.add(ExtrasConverter.encodePair(names[i], values[i]));
		}
		return this;
	}

	/** The WHERE clause; its values are added to args. */
	public String getSelection(List<String> args) {
		// The always-true "1" lets each filter append " AND ..."; with no filters every row
		// matches.
		StringBuilder sb = new StringBuilder("1");
		if (mStatusFlags != null) {
			// Matches when status shares a bit with the mask: mask 24 (8 | 16) matches status 8 or
			// 16.
			sb.append(" AND (status & ?) != 0");
			args.add(Integer.toString(mStatusFlags));
		}
		for (String pair : mExtras) {
			sb.append(" AND instr(extras, ?) > 0");
			args.add(pair);
		}
		return sb.toString();
	}
}
