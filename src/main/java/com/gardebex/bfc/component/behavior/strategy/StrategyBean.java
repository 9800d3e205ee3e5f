/*
 * A plain holder of a report strategy's mode, timestamp, quantity and period in minutes; nothing
 * in the class assigns the fields, so a parser must fill them by these exact names.
 */
package com.gardebex.bfc.component.behavior.strategy;

/**
 * A report strategy as the upload's output gives it (JSON).
 */
public class StrategyBean {
	private String mode;
	private long timestamp;
	private int quantity;
	private int period_minute;

	public String getMode() {
		return mode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getPeriod_minute() {
		return period_minute;
	}

	@Override
	public String toString() {
		return "mode:" + mode + " timestamp:" + timestamp + " quantity:" + quantity + " period:" + period_minute;
	}
}
