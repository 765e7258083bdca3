/*
 * Parses a paged incident-list request from JSON into a page number, a page size, filter options
 * and sort options. fieldsReturned maps client field names to SQL column expressions and acts as
 * the gate: filter and sort entries whose field is not one of its keys are dropped. Each
 * FilterOption yields a WHERE fragment with ? placeholders together with parallel arrays of JDBC
 * type codes and values, one entry per placeholder. toMessageObject writes back only the type tag,
 * page number and page size.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackListRequestMessage extends MessageType
{
	/**
	 * Used by the no-argument constructor and whenever the JSON omits the page keys or gives a
	 * value optInt cannot convert.
	 */
	public static final int DEFAULT_PAGE = 1;
	public static final int DEFAULT_PAGE_SIZE = 20;
	
	public static final String PAGE_NUMBER = "page_number";
	public static final String PAGE_SIZE = "page_size";
	public static final String SORT = "sort";
	public static final String FILTER = "filter";
	
	/**
	 * Filled once in the static block and only read afterwards; its values are spliced into SQL
	 * text, while user input reaches the query only as parameters.
	 */
	protected static final Map<String, String> fieldsReturned;
	

	static {
		fieldsReturned = new HashMap<String, String>();
		// The text cast lets a string filter on id be matched with LIKE against its text form.
		fieldsReturned.put("id", "incident.id::text");
		fieldsReturned.put("text_id", "caller.text_id");
		fieldsReturned.put("media_filename", "caller_media.media_filename");
		// Only start_time and answer_time contain "time", so these two keys are the ones parsed as
		// DateFilterOption; all other keys become StringFilterOption.
		fieldsReturned.put("start_time", "incident_events.time_stamp");
		fieldsReturned.put("first_name", "profile.first_name");
		fieldsReturned.put("last_name", "profile.last_name");
		fieldsReturned.put("console_text_id", "console.text_id");
		fieldsReturned.put("console_first_name", "console.first_name");
		fieldsReturned.put("console_last_name", "console.last_name");
		fieldsReturned.put("answer_time", "console.answer_time");
	}
	
	public static enum SortOrder
	{
		ASC, DESC;
	}
	
	/**
	 * Class to store the Sorting information to be used with the PlaybackList
	 */
	public class SortOption
	{
		public static final String FIELD = "field";
		public static final String ORDER = "order";
		
		private String field;
		private SortOrder order;
		
		/**
		 * The order is upper-cased before valueOf, so "asc" and "ASC" both give ASC; any other
		 * word throws IllegalArgumentException, and a null order throws NullPointerException.
		 */
		public SortOption(String field, String order)
		{
			this.field = field;
			this.order = SortOrder.valueOf(order.toUpperCase());
		}
		public String getField()
		{
			return field;
		}
		public SortOrder getSortOrder()
		{
			return order;
		}
	}
	
	/**
	 * Abstract class to store the information about the Filtering information to be viewed on the list of Playback Calls
	 */
	public abstract static class FilterOption
	{
		public static final String FIELD = "field";
		public static final String FILTER = "filter";
		
		protected String field;
		
		public String getField()
		{
			return field;
		}
		
		public abstract String getWhereSubclause();
		public abstract int[] getTypes();
		public abstract Object[] getParameters();
		
		@SneakyThrows
		public FilterOption(JSONObject filterObj)
		{
			// A filter item without a string "field" makes getString throw, which aborts the whole
			// request constructor.
			this.field = filterObj.getString(FIELD);
		}
	}
	
	/**
	 * A FilterOption for simple strings
	 *
	 */
	public static class StringFilterOption extends FilterOption
	{
		String filter;
	
		@SneakyThrows
		public StringFilterOption(JSONObject filterObj)
		{
			super(filterObj);
			
			// A missing "filter" key makes construction fail, so filter is not left unset by this
			// constructor.
			this.filter = filterObj.getString(FILTER);
		}
		
		public int[] getTypes()
		{
			// A single VARCHAR, matching the single ? in getWhereSubclause.
			return new int[]{Types.VARCHAR};
		}
		
		public Object[] getParameters()
		{
			// The value is wrapped in % for a substring match, e.g. filter "mit" gives "%mit%",
			// which matches "Smith".
			return new Object[]{"%" + (filter == null ? "" : filter) + "%"};
		}
		
		public String getWhereSubclause()
		{
			StringBuilder sb = new StringBuilder();
			
			// An unmapped field yields an empty string.
			if (fieldsReturned.containsKey(field))
			{
				sb.append(" ");
				sb.append(fieldsReturned.get(field));
				sb.append(" LIKE ? ");
			}
			
			return sb.toString();
		}
	}
	
	/**
	 * A FilterOption for date types
	 *
	 */
	public static class DateFilterOption extends FilterOption
	{
	    public static final String START = "start";
	    public static final String END   = "end";
	    public static final String BLANK = "blank";
	    
		/**
		 * Three-state: null means no "blank" key was sent and no clause is produced; true selects
		 * IS NULL; false selects a range or IS NOT NULL.
		 */
		private Boolean blank;
		private Timestamp start;
		private Timestamp end;
		
		@SneakyThrows
		public DateFilterOption(JSONObject filterObj)
		{
			super(filterObj);
			
			// Here the filter value is a nested object holding optional start, end and blank keys,
			// not a plain string.
			JSONObject inner = filterObj.getJSONObject(FILTER);
			
			// Special handling for "start_time" - Always assume not blank
			if (field.equals("start_time"))
			{
				// start_time is never treated as blank, so its filter is either a range or IS NOT
				// NULL and never IS NULL or absent.
				this.blank = false;
			}
			else
			{
				this.blank = (inner.has(BLANK) ? inner.getBoolean(BLANK) : null);
			}
			
			// Timestamp.valueOf needs the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...]; any other text
			// throws IllegalArgumentException.
			this.start = (inner.has(START) ? Timestamp.valueOf(inner.getString(START)) : null);
			this.end = (inner.has(END) ? Timestamp.valueOf(inner.getString(END)) : null);
		}
		
		public Boolean getBlank()
		{
			return this.blank;
		}
		
		/**
		 * Types are returned only in the range case, the only clause with placeholders; every
		 * other case returns null.
		 */
		public int[] getTypes()
		{
			if (blank == null)
			{
				return null;
			}
			else if (blank)
			{
				return null;
			}
			else if (start != null && end != null)
			{
				int[] ret = new int[2];
				ret[0] = Types.TIMESTAMP;
				ret[1] = Types.TIMESTAMP;
				return ret;
			}
			else
			{
				return null;
			}
		}
		
		/**
		 * Mirrors getTypes case for case, so start and end fill the two ? in the same order as the
		 * two TIMESTAMP codes.
		 */
		public Object[] getParameters()
		{
			if (blank == null)
			{
				return null;
			}
			else if (blank)
			{
				return null;
			}
			else if (start != null && end != null)
			{
				Object[] ret = new Object[2];
				ret[0] = start;
				ret[1] = end;
				return ret;
			}
			else
			{
				return null;
			}
		}
		
		/**
		 * E.g. blank false with both bounds set gives " (col >= ?  AND col <= ? ) "; blank false
		 * with a bound missing gives " col IS NOT NULL "; blank null gives "".
		 */
		public String getWhereSubclause()
		{
			StringBuilder sb = new StringBuilder();
			// The mapped column from fieldsReturned, as the string filter uses.
			String column = fieldsReturned.get(field);
			
			if (blank != null)
			{
				if (blank)
				{
					sb.append(" " + column + " IS NULL ");
				}
				else if (start != null && end != null)
				{
					sb.append(" (");
					sb.append(column);
					sb.append(" >= ? ");
					sb.append(" AND ");
					sb.append(column);
					sb.append(" <= ? ");
					sb.append(") ");
				}
				else
				{
					sb.append(" " + column + " IS NOT NULL ");
				}
			}
			
			return sb.toString();
		}
	}
	
	private int pageNumber;
	private int pageSize;
	
	/**
	 * Both lists keep the order of the entries in the request JSON.
	 */
	private List<FilterOption> filterOptions;
	private List<SortOption> sortOptions;
	
	public static final String MESSAGE_TYPE = "incidentListRequest";
	
	/**
	 * Page 1 of 20 rows, with no filters and no sorting.
	 */
	public PlaybackListRequestMessage()
	{
		this.pageNumber = PlaybackListRequestMessage.DEFAULT_PAGE;
		this.pageSize = PlaybackListRequestMessage.DEFAULT_PAGE_SIZE;
		this.filterOptions = new LinkedList<FilterOption>();
		this.sortOptions = new LinkedList<SortOption>();
	}
	
	public PlaybackListRequestMessage(int pageNumber, int pageSize)
	{
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
		this.filterOptions = new LinkedList<FilterOption>();
		this.sortOptions = new LinkedList<SortOption>();
	}
	
	/**
	 * Construct the object from a JSONObject
	 * @param msg The {@link JSONObject} from which to construct the object
	 */
	@SneakyThrows
	public PlaybackListRequestMessage(JSONObject msg)
	{
		// optInt falls back to the default when the key is absent or cannot be converted to a
		// number.
		this.pageNumber = msg.optInt(PAGE_NUMBER, PlaybackListRequestMessage.DEFAULT_PAGE);
		this.pageSize = msg.optInt(PAGE_SIZE, PlaybackListRequestMessage.DEFAULT_PAGE_SIZE);
		this.filterOptions = new LinkedList<FilterOption>();
		
		if (msg.has(FILTER))
		{
			JSONArray filterArray;
			
			// A "filter" value that is not an array is treated as an empty array, so the request
			// carries no filters instead of failing.
			try {
				filterArray = msg.getJSONArray(FILTER);
			} catch (JSONException jsonEx) {
				filterArray = new JSONArray();
			}
			
			for (int i = 0; i < filterArray.length(); i++)
			{
				// Each element must be an object with a string "field"; otherwise the JSON call
				// throws and the constructor aborts.
				JSONObject currItem = filterArray.getJSONObject(i);
				String currField = currItem.getString(FilterOption.FIELD);
				
				// Fields that are not keys of fieldsReturned are skipped without error.
				if (fieldsReturned.containsKey(currField))
				{
					if (currField.contains("time"))
					{
						filterOptions.add(new DateFilterOption(currItem));
					}
					else
					{
						filterOptions.add(new StringFilterOption(currItem));
					}
				}
			}
		}

		this.sortOptions = new LinkedList<SortOption>();
		
		if (msg.has(SORT))
		{
			// Unlike the filter, a "sort" value that is not an array throws rather than being
			// ignored.
			JSONArray sortArray = msg.getJSONArray(SORT);
			
			for (int i = 0; i < sortArray.length(); i++)
			{
				JSONObject currItem = sortArray.getJSONObject(i);
				String currField = currItem.getString(SortOption.FIELD);
				// The order is read before the field is checked, so an entry missing "order"
				// throws even when its field would be skipped.
				String currOrder = currItem.getString(SortOption.ORDER);
				
				if (fieldsReturned.containsKey(currField))
				{
					// SortOption is an inner class, so each instance is bound to this message
					// object.
					sortOptions.add(new SortOption(currField, currOrder));
				}
			}
		}
	}
	
	/**
	 * @return the pageNumber
	 */
	public int getPageNumber()
	{
		return pageNumber;
	}

	/**
	 * @return the pageSize
	 */
	public int getPageSize()
	{
		return pageSize;
	}
	
	/**
	 * @return the filterOptions
	 */
	public List<FilterOption> getFilterOptions()
	{
		// The list itself is returned, so changes made by callers are seen by this message.
		return filterOptions;
	}
	
	/**
	 * @return the sortOptions
	 */
	public List<SortOption> getSortOptions()
	{
		return sortOptions;
	}
	
	/**
	 * Obtain a JSON representation of the object
	 * @return The {@link JSONObject} representing this.
	 */
	@Override
	@SneakyThrows
	public JSONObject toMessageObject()
	{
		// Filters and sort options are not written, so feeding this output back to the JSON
		// constructor yields empty filter and sort lists.
		JSONObject message = new JSONObject();
		
		message.put(MessageType.TYPE, MESSAGE_TYPE);
		message.put(PAGE_NUMBER, pageNumber);
		message.put(PAGE_SIZE, pageSize);
		
		return message;
	}
	
	
	/**
	 * See {@link MessageType#getMessageType()}.
	 * 
	 * @return  MESSAGE_TYPE.
	 */
	@Override
	public String getMessageType()
	{
		// Same constant that toMessageObject writes as the type tag.
		return(MESSAGE_TYPE);
	}
}
