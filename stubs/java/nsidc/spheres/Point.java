// Stand-in for the nsidc.spheres Point: a point on the unit sphere given by latitude and longitude in degrees.
package nsidc.spheres;

public class Point {
    final double x;
    final double y;
    final double z;

    public Point(double lat, double lon) {
        double phi = Math.toRadians(lat);
        double lambda = Math.toRadians(lon);
        x = Math.cos(phi) * Math.cos(lambda);
        y = Math.cos(phi) * Math.sin(lambda);
        z = Math.sin(phi);
    }
}
