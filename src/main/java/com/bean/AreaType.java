/*
 * Maps integer area codes to constants and back, and toString returns the code rather than the
 * name.
 */
package com.bean;

public enum AreaType {
	// 海外
	Overseas(0),
	// 中国大陆
	MainlandChina(1),
	//中国大陆委托腾讯
	MainlandChinaTencent(2),
	;
	AreaType(int value) {this.value = value;}
	int value = 0;

	public static AreaType fromInt(int value) {
		switch (value) {
		case 0: {
			return Overseas;
		}
		case 1: {
			return MainlandChina;
		}
		case 2: {
			return MainlandChinaTencent;
		}
		// Any unknown code, such as 7 or -1, falls back to Overseas.
		default:
			return Overseas;
		}
	}

	public int value() {
		return this.value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
