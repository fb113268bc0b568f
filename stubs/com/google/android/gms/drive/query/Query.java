/*
 * Stand-in for a Google Drive search (Google Play Services): an item matches when its title
 * equals that of every filter.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

public final class Query {
	public static final class Builder {
		private final List<Filter> filters = new ArrayList<Filter>();

		public Builder addFilter(Filter filter) {
			filters.add(filter);
			return this;
		}

		public Query build() {
			return new Query(filters);
		}
	}

	private final List<Filter> filters;

	private Query(List<Filter> filters) {
		this.filters = filters;
	}

	public boolean matches(Metadata metadata) {
		for (Filter filter : filters) {
			if (!filter.title.equals(metadata.getTitle())) {
				return false;
			}
		}
		return true;
	}
}
