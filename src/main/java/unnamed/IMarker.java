/*
 * Operations on a single map marker: visibility, position, anchor, click, z-order, and read access
 * to alpha, rotation and index. Most methods declare RemoteException. setClickable and the getters
 * for z-index, alpha, rotation and index do not.
 */
package unnamed;

import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;

public interface IMarker {
	void setVisible(boolean isVisible) throws RemoteException;

	boolean isVisible() throws RemoteException;

	public void setPosition(LatLng position) throws RemoteException;

	public LatLng getPosition() throws RemoteException;

	public boolean remove() throws RemoteException;

	public boolean equalsRemote(IMarker marker) throws RemoteException;

	public String getId() throws RemoteException;

	public void setAnchor(float anchorU, float anchorV) throws RemoteException;
	
	void setClickable(boolean clickable);
	
	void setZIndex(float zIndex) throws RemoteException;
	
	float getZIndex();
	
	float getAlpha();
	
	float getRotateAngle();
	
	int getIndex();
}
