/*
 * Builds a lookup table from each hj constant's ordinal to a fixed case number from 1 to 12, so a
 * switch on these numbers stays stable even if the enum's order changes. Each assignment is
 * wrapped in its own try, so a constant missing at runtime raises NoSuchFieldError, is skipped,
 * and leaves that slot at 0.
 */
package unnamed;

public class MessageTypeSwitchMap {

	/**
	 * The table is sized to the enum's current constant count. A constant not listed below maps to
	 * 0.
	 */
	public static final int[] $SwitchMap$com$xiaomi$push$hj = new int[com.xiaomi.push.hj.values().length];

	static {
		try {
			// For example, if Registration has ordinal 4, slot 4 holds 1, and a switch on that
			// value takes its case 1.
			$SwitchMap$com$xiaomi$push$hj[com.xiaomi.push.hj.Registration.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xiaomi$push$hj[com.xiaomi.push.hj.UnRegistration.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xiaomi$push$hj[com.xiaomi.push.hj.Subscription.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xiaomi$push$hj[com.xiaomi.push.hj.UnSubscription.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xiaomi$push$hj[com.xiaomi.push.hj.SendMessage.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xiaomi$push$hj[com.xiaomi.push.hj.AckMessage.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xiaomi$push$hj[com.xiaomi.push.hj.SetConfig.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xiaomi$push$hj[com.xiaomi.push.hj.ReportFeedback.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xiaomi$push$hj[com.xiaomi.push.hj.MultiConnectionBroadcast.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xiaomi$push$hj[com.xiaomi.push.hj.MultiConnectionResult.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xiaomi$push$hj[com.xiaomi.push.hj.Notification.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$xiaomi$push$hj[com.xiaomi.push.hj.Command.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}
	}

	public MessageTypeSwitchMap() {
	}
}
