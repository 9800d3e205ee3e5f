/*
 * Collects filters and a sort order for DownloadManager.query and turns them into SQL over the
 * provider's raw columns. getSelection ANDs the id test, one OR group for the status flags and one
 * substring test per extras pair. It adds their values to args in the same order as their
 * placeholders.
 */
package com.gardebex.bfc.component.download.downloadmanager;

import com.gardebex.bfc.util.converter.ExtrasConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters and order for DownloadManager.query. Status flags are the public ones (1 pending,
 * 2 running, 4 paused, 8 successful, 16 failed) and may be combined as a bit mask; an extras filter
 * matches whole name=value pairs.
 */
public class Query {
	public static final int ORDER_ASCENDING = 1;
	public static final int ORDER_DESCENDING = 2;

	private long mId = -1;
	private Integer mStatusFlags = null;
	private final List<String> mExtras = new ArrayList<String>();
	private String mOrderByColumn = "_id";
	private int mOrderDirection = ORDER_ASCENDING;

	public Query setFilterById(long id) {
		mId = id;
		return this;
	}

	public Query setFilterByStatus(int flags) {
		mStatusFlags = flags;
		return this;
	}

	public Query addFilterByExtras(String[] names, String[] values) {
		for (int i = 0; i < names.length; i++) {
			// names and values are read pairwise, so values must be at least as long as names.
			mExtras.add(ExtrasConverter.encodePair(names[i], values[i]));
		}
		return this;
	}

	public Query orderBy(String column, int direction) {
		mOrderByColumn = column;
		mOrderDirection = direction;
		return this;
	}

	/** The WHERE clause over the provider's raw columns; its values are added to args. */
	public String getSelection(List<String> args) {
		List<String> parts = new ArrayList<String>();
		if (mId != -1) {
			parts.add("_id = ?");
			args.add(Long.toString(mId));
		}
		if (mStatusFlags != null) {
			List<String> states = new ArrayList<String>();
			// Each public flag maps to its raw range, so flags 9 (1 | 8) give (status = 190 OR
			// status = 200).
			if ((mStatusFlags & 1) != 0) states.add("status = 190");
			if ((mStatusFlags & 2) != 0) states.add("status = 192");
			if ((mStatusFlags & 4) != 0) states.add("(status >= 193 AND status <= 196)");
			if ((mStatusFlags & 8) != 0) states.add("status = 200");
			if ((mStatusFlags & 16) != 0) states.add("status >= 400");
			// Flags with none of these bits give 0, a clause that no row matches.
			parts.add(states.isEmpty() ? "0" : "(" + join(states, " OR ") + ")");
		}
		for (String pair : mExtras) {
			// instr tests for the encoded pair anywhere in the extras text.
			parts.add("instr(extras, ?) > 0");
			args.add(pair);
		}
		return parts.isEmpty() ? null : join(parts, " AND ");
	}

	public String getSortOrder() {
		// Any direction other than ORDER_DESCENDING sorts ascending, and the column is written
		// into the SQL as given.
		return mOrderByColumn + (mOrderDirection == ORDER_DESCENDING ? " DESC" : " ASC");
	}

	private static String join(List<String> parts, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0) sb.append(separator);
			sb.append(part);
		}
		return sb.toString();
	}
}
