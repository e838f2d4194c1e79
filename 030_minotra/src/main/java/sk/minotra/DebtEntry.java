package sk.minotra;

/**
 * One debt: a person, a note and the amount in whole units and cents. Both parts carry the sign:
 * negative for what I owe, positive for what I am owed.
 */
public final class DebtEntry {
	public String name;
	public String note;
	public int amount;
	public int cents;

	public DebtEntry(String name, String note, int amount, int cents) {
		this.name = name;
		this.note = note;
		this.amount = amount;
		this.cents = cents;
	}

	/** "12", "12.05", "-0.50": the cents, two digits, only when not zero. */
	public static String format(int amount, int cents) {
		int total = Math.abs(amount * 100 + cents);
		String text = (total / 100) + (total % 100 == 0 ? "" : (total % 100 < 10 ? ".0" : ".") + (total % 100));
		return amount * 100 + cents < 0 ? "-" + text : text;
	}
}
