/*
 * Abstract base for records that, beyond what the superclass takes, carries the workbook,
 * formatting records and a position index fixed at construction, plus a raw byte array supplied
 * later through setData.
 */
package unnamed;

public abstract class AbstractBiffRecord extends jxl.read.biff.c
		implements jxl.biff.q {

	public WorkbookData workbook;

	public int index;

	public jxl.biff.r formattingRecords;

	/**
	 * Null until setData is called, because the constructor never assigns it.
	 */
	public byte[] data;

	public AbstractBiffRecord(PacketSource t, jxl.biff.p record,
									WorkbookData w, jxl.biff.r fr, jxl.read.biff.y ws, int index) {
		super(t, record, ws);
		workbook = w;
		formattingRecords = fr;
		this.index = index;
	}

	public final WorkbookData getWorkbook() {
		return workbook;
	}

	public final int getIndex() {
		return index;
	}

	public final jxl.biff.r getFormattingRecords() {
		return formattingRecords;
	}

	public final byte[] getData() {
		return data;
	}

	public void setData(byte[] d) {
		data = d;
	}

	@Override
	public PacketSource A() {
		return super.A();
	}
}
