package com.fentevik.safebanker;

import com.galdavex.MessageType;

import java.sql.Timestamp;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Message describing a bank's state, serialised to and from JSON under the key constants below.
 */
public class BankStatus extends MessageType {
  private BankStatusState state;
  private int warningLevel;
  private String bankID;
  private String userID;
  private Timestamp timestamp;

  public enum BankStatusState{
    UNKNOWN, CLOSED, OPENING, OPEN, CLOSING, PANIC
  }

  public static final String MESSAGE_TYPE = "bankStatus";
  public static final String STATE = "state";
  public static final String WARNING_LEVEL = "warningLevel";
  public static final String BANK_ID = "bankID";
  public static final String USER_ID = "userID";
  public static final String TIMESTAMP = "timestamp";

  public BankStatus(BankStatusState state, String bankID, String userID) {
    // New statuses start with warning level 0 and the current time.
    this(state, bankID, userID, System.currentTimeMillis(), 0);
  }

  public BankStatus(BankStatusState state, String bankID, String userID, long timestamp){
    this(state, bankID, userID, timestamp, 0);
  }

  public BankStatus(BankStatusState state, String bankID, String userID, long timestamp, int warningLevel) {
    this.state = state;
    this.warningLevel = warningLevel;
    this.bankID = bankID;
    this.userID = userID;
    this.timestamp = new Timestamp(timestamp);
  }

  public BankStatus(JSONObject json){
    setValues(json);
  }

  public BankStatus(String jsonString){
    setValues(jsonString);
  }

  // PUBLIC

  public void setStatus(BankStatusState state,
                        String userID) {
    this.state = state;
    this.userID = userID;
  }

  public void clearWarning(){
    warningLevel = 0;
  }


  /**
   * JSON errors are rethrown unchecked despite not being declared.
   */
  @SneakyThrows
  public void setValues(String jsonString){
    JSONObject json = new JSONObject(jsonString);
    setValues(json);
  }


  @SneakyThrows
  public void setValues(JSONObject json){
    // Throws if the state string is not exactly one of the enum names.
    state = BankStatusState.valueOf(json.getString(STATE));
    warningLevel = json.getInt(WARNING_LEVEL);
    bankID = json.getString(BANK_ID);
    userID = json.getString(USER_ID);
    // The timestamp is optional; when absent, any previous value is kept.
    String ts = json.optString(TIMESTAMP);
    if(ts != null && ts.length() > 0) {
      // Expects the Timestamp.toString format written by toMessageObject, e.g. "2000-01-01
      // 12:00:00.0".
      timestamp = Timestamp.valueOf(ts);
    }
  }

  @SneakyThrows
  @Override
  public JSONObject toMessageObject(){
    JSONObject json = new JSONObject();
    json.put(TYPE, MESSAGE_TYPE);
    json.put(STATE, state.toString());
    json.put(WARNING_LEVEL, warningLevel);
    json.put(BANK_ID, bankID);
    json.put(USER_ID, userID);
    // The timestamp is omitted rather than written as null.
    if(timestamp != null)
      json.put(TIMESTAMP, timestamp.toString());
    return json;
  }

  @Override
  public boolean equals(Object obj){
    boolean equals = false;
    if(obj != null && getClass() == obj.getClass()){
      BankStatus bs = (BankStatus)obj;

      // Throws NullPointerException if state, bankID, userID or timestamp is null on this object.
      // hashCode is not overridden to match.
      equals = getState().equals(bs.getState())
          && getWarningLevel() == bs.getWarningLevel()
          && getBankID().equals(bs.getBankID())
          && getUserID().equals(bs.getUserID())
          && getTimestamp().equals(bs.getTimestamp());

    }
    return equals;
  }

  public BankStatusState getState() {
    return state;
  }

  public void setState(BankStatusState state) {
    this.state = state;
  }

  public int getWarningLevel() {
    return warningLevel;
  }

  public void setWarningLevel(int warningLevel) {
    this.warningLevel = warningLevel;
  }

  public String getBankID() {
    return bankID;
  }

  public String getUserID() {
    return userID;
  }

  public void setUserID(String userID) {
    this.userID = userID;
  }

  public Timestamp getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(Timestamp timestamp) {
    this.timestamp = timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = new Timestamp(timestamp);
  }

  @Override
  public String getMessageType() {
    return MESSAGE_TYPE;
  }
}
