/*
 * A mutable holder pairing a flag for whether an underfoot event occurs with its time, each behind
 * a plain getter and setter.
 */
package zalnedex.solunar.data;

public class UnderFoot {
	
	boolean isUnderFoot;
	double underfootTime;
	
	public boolean isUnderFoot() {
		return isUnderFoot;
	}
	
	public void setUnderFoot(boolean isUnderFoot) {
		this.isUnderFoot = isUnderFoot;
	}
	
	public double getUnderfootTime() {
		return underfootTime;
	}
	
	public void setUnderfootTime(double underfootTime) {
		this.underfootTime = underfootTime;
	}
	
}
