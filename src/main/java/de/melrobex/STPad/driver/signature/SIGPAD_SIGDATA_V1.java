/*
 * Maps one native signature sample (x, y, p, timestamp) onto memory through JNA, and useMemory
 * lets a record be read from an existing native pointer.
 */
package de.melrobex.STPad.driver.signature;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SIGPAD_SIGDATA_V1 extends Structure
{
  public short x;
  public short y;
  public short p;
  public int timestamp;

  public SIGPAD_SIGDATA_V1() {
    // Alignment 1 packs the fields with no padding, so each record spans 2+2+2+4 = 10 bytes.
    super(null, 1);
  }

  public void useMemory(Pointer pointer)
  {
    super.useMemory(pointer);
  }

  public final String toString() {
    return "SIGPAD_SIGDATA_V1 [x=" + this.x + ", y=" + this.y + ", p=" + 
      this.p + ", timestamp=" + this.timestamp + "]";
  }
  /**
   * JNA lays the fields out in this order, so a renamed field must also be renamed here.
   */
  protected List<String> getFieldOrder() {
    return Arrays.asList("x", "y", "p", "timestamp");
  }
}
