/*
 * Serving of a food with its server ID, food ID, name, amount, equivalent and priority, parsed
 * from and written to JSON and sorted by priority, then name.
 */
package org.renbenex.medtracker.food;

import org.json.JSONException;
import org.json.JSONObject;

public class MTFoodServing implements Comparable<MTFoodServing> {
	
	
	/**
	 * Key names shared by the JSON constructor and toJSONObject.
	 */
	public interface jsonJeys {
		
		static final String RENBENEX_ID = "id";
		static final String FOOD_ID = "food_id";
		static final String NAME = "name";
		static final String AMOUNT = "amount";
		static final String EQUIVALENT = "equivalent";
		static final String PRIORITY = "priority";
		
	}
	
	private long renbenexId;
    private long foodId;
    private String name;  
    private double amount;
    private double equivalent;
    private int priority;
    
    
    /**
     * Missing numeric keys become -1, and a missing name becomes the empty string.
     */
    public MTFoodServing(JSONObject json) {
    	this();
    	renbenexId = json.optLong(jsonJeys.RENBENEX_ID, -1);    	
    	foodId = json.optLong(jsonJeys.FOOD_ID, -1);    	
    	name = json.optString(jsonJeys.NAME, "");    	
    	amount = json.optDouble(jsonJeys.AMOUNT, -1);     	
    	equivalent = json.optDouble(jsonJeys.EQUIVALENT, -1);     	
    	priority = json.optInt(jsonJeys.PRIORITY, -1);
    	
    }
    
    public MTFoodServing() {	}
    
    /**
     * Numeric fields are written only when positive, so the -1 defaults from parsing are omitted
     * again; the name is always written.
     */
    public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			if (renbenexId > 0) {
				json.put(jsonJeys.RENBENEX_ID, renbenexId);
			}
			if (foodId > 0) {
				json.put(jsonJeys.FOOD_ID, foodId);
			}
			json.put(jsonJeys.NAME, name);
			if (amount > 0) {
				json.put(jsonJeys.AMOUNT, amount);
			}
			if (equivalent > 0) {
				json.put(jsonJeys.EQUIVALENT, equivalent);
			}
			if (priority > 0) {
				json.put(jsonJeys.PRIORITY, priority);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
    
    @Override
    public String toString() {
    	return toJSONObject().toString();
    }
    
    public long getRenbenexId() {
		return renbenexId;
	}

	public void setRenbenexId(long renbenexId) {
		this.renbenexId = renbenexId;
	}

	public long getFoodId() {
		return foodId;
	}

	public void setFoodId(long foodId) {
		this.foodId = foodId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getEquivalent() {
		return equivalent;
	}

	public void setEquivalent(double equivalent) {
		this.equivalent = equivalent;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Sorts by ascending priority, with ties broken by case-sensitive String.compareTo on the
	 * name. Example: priority 1 sorts before priority 2, and at equal priority Cup sorts before
	 * bowl.
	 */
	@Override
	public int compareTo(MTFoodServing o) {
		if (priority > o.priority) {
			return 1;
		}
		else if (priority < o.priority) {
			return -1;
		}
		return name.compareTo(o.name);
	}

     
}
