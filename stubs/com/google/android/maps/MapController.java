// Stand-in for the Google Maps add-on's MapController: moves its MapView at once.
package com.google.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void animateTo(GeoPoint point) {
		map.center = point;
		map.invalidate();
	}

	public int setZoom(int zoomLevel) {
		map.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
		map.invalidate();
		return map.zoom;
	}
}
