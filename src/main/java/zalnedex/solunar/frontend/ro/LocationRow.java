/*
 * Holds one list row: display text, latitude, longitude and timezone strings, plus two flags that
 * LocationActivity and LocationRowAdapter read. The left flag marks the current-location row and
 * the right flag marks the add row. Stored places have both flags false and carry their
 * coordinates as the strings saved in preferences, while the two special rows use empty strings.
 */
package zalnedex.solunar.frontend.ro;

public class LocationRow {
	
	private boolean locationLeftSign;
	private String locationText;
	private boolean locationRightSign;
	private String latitude;
	private String longitude;
	private String timezone;
	       

	public LocationRow(boolean locationLeftSign, String locationText, boolean locationRightSign, String latitude, String longitude, String timezone)
	{
		this.locationLeftSign = locationLeftSign;
		this.locationText = locationText;
		this.locationRightSign = locationRightSign;
		this.latitude = latitude;
		this.longitude = longitude;
		this.timezone = timezone;
	}
	
	public boolean getLocationLeftSign() 
	{
		return locationLeftSign;
	}

	public String getLocationText() 
	{
	    return locationText;
	}
	
	public boolean getLocationRightSign() 
	{
	    return locationRightSign;
	}
	
	public String getLatitude() 
	{
	    return latitude;
	}
	
	public String getLongitude() 
	{
	    return longitude;
	}
	
	public void setLocationLeftSign(boolean b) 
	{
		this.locationLeftSign = b;
	}

	public void setLocationText(String s) 
	{
	    this.locationText = s;
	}
	
	public void setLocationRightSign(boolean b) 
	{
	    this.locationRightSign = b;
	}
	
	public void setLatitude(String s) 
	{
	    this.latitude = s;
	}
	
	public void setLongitude(String s) 
	{
	    this.longitude = s;
	}
	
	public void setTimezone(String s) 
	{
	    this.timezone = s;
	}
	
	public String getTimezone() 
	{
	    return timezone;
	}
	
}
