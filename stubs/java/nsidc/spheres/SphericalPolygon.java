// Stand-in for the nsidc.spheres SphericalPolygon: a polygon whose edges are great-circle arcs, with a
// point-in-polygon test on the sphere.
//
// The test uses the gnomonic projection centred on the polygon's vertex centroid: it maps great
// circles to straight lines, so an even-odd ray test in that plane is exact for great-circle edges.
// The polygon must lie within the open hemisphere around that centroid (true for any area-sized
// polygon); points on the far hemisphere are outside.
package nsidc.spheres;

public class SphericalPolygon {
    private final double[] mXs;
    private final double[] mYs;
    // centre and the two plane axes of the projection
    private double cx, cy, cz, ux, uy, uz, vx, vy, vz;
    private final boolean mValid;

    public SphericalPolygon(Point[] points) {
        int n = points == null ? 0 : points.length;
        mXs = new double[n];
        mYs = new double[n];
        double sx = 0, sy = 0, sz = 0;
        for (int i = 0; i < n; i++) {
            sx += points[i].x;
            sy += points[i].y;
            sz += points[i].z;
        }
        double norm = Math.sqrt(sx * sx + sy * sy + sz * sz);
        boolean valid = n >= 3 && norm > 1e-12;
        if (valid) {
            cx = sx / norm;
            cy = sy / norm;
            cz = sz / norm;
            // u: any unit vector orthogonal to c; v = c x u
            double ax = Math.abs(cz) < 0.9 ? 0 : 1, ay = 0, az = Math.abs(cz) < 0.9 ? 1 : 0;
            ux = ay * cz - az * cy;
            uy = az * cx - ax * cz;
            uz = ax * cy - ay * cx;
            double un = Math.sqrt(ux * ux + uy * uy + uz * uz);
            ux /= un;
            uy /= un;
            uz /= un;
            vx = cy * uz - cz * uy;
            vy = cz * ux - cx * uz;
            vz = cx * uy - cy * ux;
            for (int i = 0; i < n && valid; i++) {
                double[] p = project(points[i]);
                if (p == null) {
                    valid = false;
                } else {
                    mXs[i] = p[0];
                    mYs[i] = p[1];
                }
            }
        }
        mValid = valid;
    }

    /** Gnomonic projection onto the plane tangent at the centre; null on the far hemisphere. */
    private double[] project(Point p) {
        double d = p.x * cx + p.y * cy + p.z * cz;
        if (d <= 1e-12) {
            return null;
        }
        return new double[]{
                (p.x * ux + p.y * uy + p.z * uz) / d,
                (p.x * vx + p.y * vy + p.z * vz) / d};
    }

    public boolean contains(Point point) {
        if (!mValid || point == null) {
            return false;
        }
        double[] p = project(point);
        if (p == null) {
            return false;
        }
        double px = p[0], py = p[1];
        boolean inside = false;
        int n = mXs.length;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double xi = mXs[i], yi = mYs[i], xj = mXs[j], yj = mYs[j];
            if ((yi > py) != (yj > py)
                    && px < (xj - xi) * (py - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
