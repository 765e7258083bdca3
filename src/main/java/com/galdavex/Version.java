package com.galdavex;

import java.util.Arrays;

/**
 * Compare and convert versions. 
 */
public class Version implements Comparable<Version> {
	private int[] values;
	
	/**
	 * Converts a given version string to a comparable version.
	 * @param versionString
	 */
	public Version(String versionString) {
		// Split the string by '.' and convert to integers.
		String[] tokens = versionString.split("\\.");
		values = new int[tokens.length];
		for (int i=0; i < tokens.length; i++) {
			// Non-numeric parts such as "1.2a" throw NumberFormatException.
			values[i] = Integer.valueOf(tokens[i]);
		}
	}
	
	/**
	 * Returns the version at the given position.
	 * @param position - base 1 index of version element.
	 * @return
	 */
	public int getVersion(int position) {
	    // Position counts from 1, so getVersion(1) is the first part.
	    return values[position - 1];
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && getClass()==o.getClass())
		{
			if (compareTo((Version)o) == 0)
				return true;
		}
		return false;
	}

	/**
	 * Trailing zeros are left out, as compareTo ignores them.
	 */
	@Override
	public int hashCode() {
		int length = values.length;
		while (length > 0 && values[length - 1] == 0)
			length--;
		return Arrays.hashCode(Arrays.copyOf(values, length));
	}

	/**
	 * Only the sign is meaningful: "1.2" vs "1.3" gives -2, "1.3" vs "1.2" gives 2.
	 */
	@Override
	public int compareTo(Version other) {
		// Loop through each parsed part of the version comparing them.
		int minLength = Math.min(values.length, other.values.length);
		for (int i = 0; i < minLength; i++) {
			if (values[i] < other.values[i])
				return -1 * (i+1);
			if (values[i] > other.values[i])
				return 2;
		}

		// If the parts are equal up to the shorter length, the version with a
		// non-zero extra part is greater.
		for (int i = minLength; i < other.values.length; i++) {
			// Trailing zeros are ignored, so "1.2" equals "1.2.0".
			if (other.values[i] > 0)
				return -1 * i;
		}
		for (int i = minLength; i < values.length; i++) {
			if (values[i] > 0)
				return i;
		}
		
		// Must be the same!
		return 0;
	}
	
	/**
	 * Returns a version string.
	 */
	public String toString() {
	    StringBuilder sb = new StringBuilder();
	    for (int i = 0; i < values.length; i++) {
	        sb.append(values[i]);
	        if (i + 1 < values.length)
	            sb.append(".");
        }
	    
	    return sb.toString();
	}
}
