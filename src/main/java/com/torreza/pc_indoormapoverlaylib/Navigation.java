/*
 * Loads a walking graph from a binary stream or a JSON object: points, per-point edge lists with
 * lengths, polygon areas that each list graph points, and per-level [start, count] ranges over
 * points and over polygons. getPath resolves each end either to graph points supplied by the
 * manager or, when there are none, to the polygons that contain or lie nearest to the location,
 * then runs MyDijkstra.Calc for every start/end pair and keeps the shortest total. getSteps splits
 * the winning point list into steps wherever the level changes. Lengths are measured in map units
 * and scaled to meters by one factor taken at the first point's latitude.
 */
package com.torreza.pc_indoormapoverlaylib;

import android.util.SparseArray;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Navigation graph: coordinates, graph links and polygon areas, grouped by level (ordinal).
 */
public class Navigation
{
	/**
	 * Graph nodes; their indices are what m_links, m_polyPoints, m_levelCoords and every path list
	 * refer to.
	 */
	private List<Mathe.MapPoint> m_points;
	/**
	 * m_links[i] holds the outgoing edges of point i with the length chosen by navIndex; edges
	 * with a negative length are dropped while loading.
	 */
	private MyDijkstra.Info[][] m_links;
	/**
	 * Level ordinal to [start, count] over m_points, so each level's points must occupy one
	 * contiguous index range.
	 */
	private SparseArray<List<Integer> > m_levelCoords;

	private List<Utils.MyLineString> m_polys;
	/**
	 * m_polyPoints[i] lists the graph point indices that become candidate path ends when a free
	 * location falls in, or nearest to, polygon i.
	 */
	private int[][] m_polyPoints;
	/**
	 * Level ordinal to [start, count] over m_polys, keyed the same way as m_levelCoords.
	 */
	private SparseArray<List<Integer> > m_levelPolys;
	/**
	 * Multiplier from map units to meters; stays 1.0 when no points are loaded.
	 */
	private double m_metersPerMapPoint = 1.0;

	private static final int s_binNavVersion = 1;

	/**
	 * Reads the sections in a fixed order: version, points, level point ranges, edge lists,
	 * polygons, polygon point lists, level polygon ranges. On a version mismatch it only logs,
	 * leaving every field except m_metersPerMapPoint unset.
	 */
	Navigation(DataInputStream dis, int navIndex) throws IOException
	{
		int version = dis.readInt();
		if (version != s_binNavVersion)
		{
			Utils.Log("Wrong nav format");
		}
		else
		{
			int n = dis.readInt();
			if (n > 0)
			{
				m_points = new ArrayList<>(n);
				Utils.ReadPointsTo(dis, n, m_points);
			}
			n = dis.readInt();
			m_levelCoords = new SparseArray<>(n);
			if (n > 0)
			{
				for (int i = 0; i < n; ++i)
				{
					int key = dis.readInt();
					int from = dis.readInt();
					int to = dis.readInt();
					m_levelCoords.put(key, Arrays.asList(from, to));
				}
			}
			n = dis.readInt();
			if (n > 0)
			{
				m_links = new MyDijkstra.Info[n][];
				for (int i = 0; i < n; ++i)
				{
					final int m = dis.readInt();
					List<MyDijkstra.Info> linkList = new ArrayList<>(m);
					for (int j = 0; j < m; ++j)
					{
						final int idx = dis.readInt();
						final int nd = dis.readInt();
						// Each edge stores nd lengths; the one at navIndex is kept, or the only
						// one when nd is 1. All nd doubles are still read to keep the stream
						// aligned. Example: nd = 3, navIndex = 1 keeps the second value; with
						// navIndex = 5, doub stays -1 and the edge is skipped.
						double doub = -1.0;
						for (int k = 0; k < nd; ++k)
						{
							double d = dis.readDouble();
							if (k == navIndex || nd == 1)
								doub = d;
						}
						if (doub >= 0.0)
						{
							MyDijkstra.Info info = new MyDijkstra.Info(idx, doub);
							linkList.add(info);
						}
					}
					m_links[i] = linkList.toArray(new MyDijkstra.Info[linkList.size()]);
				}
			}
			m_metersPerMapPoint = 1.0;
			// A single scale factor, from the first point's latitude, is applied to the whole
			// graph.
			if (m_points != null && !m_points.isEmpty())
				m_metersPerMapPoint = Mathe.MetersPerMapPointAtLatitude(Mathe.LatLngFromMapPoint(m_points.get(0)).latitude);

			m_polys = Utils.ReadLineStrings(dis);
			// buildBounds is run on every polygon before getNearestRects tests any of them.
			for (Utils.MyLineString line: m_polys)
				line.buildBounds();

			n = dis.readInt();
			if (n > 0)
			{
				m_polyPoints = new int[n][];
				for (int i = 0; i < n; ++i)
				{
					final int m = dis.readInt();
					int[] q = new int[m];
					m_polyPoints[i] = q;
					for (int j = 0; j < m; ++j)
						q[j] = dis.readInt();
				}
			}
			n = dis.readInt();
			m_levelPolys = new SparseArray<>();
			if (n > 0)
			{
				for (int i = 0; i < n; ++i)
				{
					int key = dis.readInt();
					int from = dis.readInt();
					int to = dis.readInt();
					m_levelPolys.put(key, Arrays.asList(from, to));
				}
			}
		}
	}

	@SuppressWarnings("ConstantConditions")
	Navigation(JSONObject dict, int navIndex)
	{
		JSONArray arr;

		//{{ Coordinates
		arr = dict.optJSONArray("coordinates");
		m_points = Utils.ReadPoints(arr);
		//}}

		//{{ Polygon areas
		m_polys = Utils.ReadLineStrings(dict.optJSONArray("polygons"));
		for (Utils.MyLineString line: m_polys)
			line.buildBounds();

		arr = dict.optJSONArray("polygon_points");
		int n = arr.length();
		Assert.assertEquals(n, m_polys.size());
		m_polyPoints = new int[n][];
		for (int i = 0; i < n; ++i)
		{
			JSONArray ar = arr.optJSONArray(i);
			final int m = ar.length();
			int q[] = new int[m];
			m_polyPoints[i] = q;
			for (int j = 0; j < m; ++j)
			{
				int value = ar.optInt(j);
				q[j] = value;
			}
		}
		//}}

		//{{ Graph edges
		arr = dict.optJSONArray("links");
		if (arr != null)
		{
			int linkCount = arr.length();
			Assert.assertEquals(linkCount, m_points.size());
			m_links = new MyDijkstra.Info[linkCount][];
			for (int i = 0; i < linkCount; ++i)
			{
				JSONArray ar = arr.optJSONArray(i);
				final int arc = ar.length();
				List<MyDijkstra.Info> linkList = new ArrayList<>(arc);
				for (int j = 0; j < arc; ++j)
				{
					JSONObject o = ar.optJSONObject(j);

					// "d" is either one length shared by every variant or an array indexed by
					// navIndex. org.json optDouble returns NaN for a missing index, and NaN >= 0.0
					// is false, so such an edge is logged and dropped.
					Object objD = o.opt("d");
					double doub;
					if (objD instanceof Number)
						doub = ((Number) objD).doubleValue();
					else
					{
						Assert.assertTrue(objD instanceof JSONArray);
						JSONArray arrD = (JSONArray) objD;
						doub = arrD.optDouble(navIndex);
					}
					if (doub >= 0.0)
					{
						MyDijkstra.Info info = new MyDijkstra.Info(o.optInt("i"), doub);
						linkList.add(info);
					}
					else
						Utils.Log("Negative d = " + doub);
				}

				m_links[i] = linkList.toArray(new MyDijkstra.Info[linkList.size()]);
			}
		}
		//}}

		m_metersPerMapPoint = 1.0;
		if (!m_points.isEmpty())
			m_metersPerMapPoint = Mathe.MetersPerMapPointAtLatitude(Mathe.LatLngFromMapPoint(m_points.get(0)).latitude);

		m_levelCoords = CR_(dict, "level_coords");
		m_levelPolys = CR_(dict, "level_polys");
	}

	// Reads a map of level -> [start, count] ranges
	static SparseArray<List<Integer> > CR_(JSONObject dict, String key)
	{
		// Keys are level ordinals written as strings and parsed with Integer.parseInt; each value
		// must be a two-element array. Example: {"2":[10,5]} maps level 2 to indices 10 through
		// 14.
		JSONObject levels = dict.optJSONObject(key);
		final int n = levels.length();

		SparseArray<List<Integer> > ret = new SparseArray<List<Integer> >(n);
		Iterator<String> keys = levels.keys();
		while (keys.hasNext())
		{
			String k =  keys.next();
			JSONArray v = levels.optJSONArray(k);
			Assert.assertEquals(v.length(), 2);
			ret.put(Integer.parseInt(k), Arrays.asList(v.optInt(0), v.optInt(1)));
		}
		return ret;
	}

    /**
     * Linear scan of the level ranges that returns the first level whose [start, start + count)
     * holds the index, or -1. Example: ranges {0:[0,10], 1:[10,8]} with index 12 return 1.
     */
    private int getOrdinal(final int indexOfPoint)
    {
        int index, indexMax;
        for (index = 0, indexMax = m_levelCoords.size(); index < indexMax; ++index)
        {
            int ordinal = m_levelCoords.keyAt(index);
            List<Integer> arr = m_levelCoords.get(ordinal);
            Assert.assertEquals(arr.size(), 2);
            int start = arr.get(0);
            int num = arr.get(1);
            if (start <= indexOfPoint && indexOfPoint < start + num)
                return ordinal;
        }
        return -1;
    }

	/**
	 * Copies the level's [start, count] into startNum and asserts the range fits in a list of
	 * alSize entries. It returns false and leaves startNum untouched when the level is absent.
	 */
	private static boolean GetBoundsFor(SparseArray<List<Integer> > obj, int alSize,
										int ordinal, int startNum[/* 2 */])
	{
		boolean found = false;
		List<Integer> arr = obj.get(ordinal);
		if (arr != null)
		{
			Assert.assertEquals(arr.size(), 2);
			startNum[0] = arr.get(0);
			startNum[1] = arr.get(1);
			Assert.assertTrue(alSize >= startNum[0] + startNum[1]);
			found = true;
		}
		return found;
	}

	private boolean getBoundsForPointsOrdinal(int ordinal, int startNum[/* 2 */])
	{
		return GetBoundsFor(m_levelCoords, m_points.size(), ordinal, startNum);
	}

	private boolean getBoundsForPolysOrdinal(int ordinal, int startNum[/* 2 */])
	{
		return GetBoundsFor(m_levelPolys, m_polys.size(), ordinal, startNum);
	}

	/**
	 * Adds, in ascending order, every polygon on the level that contains p; if none does, it adds
	 * the one with the smallest dist2Point. ret stays unchanged when the level has no polygons.
	 */
	void getNearestRects(final Mathe.MapPoint p, final int ordinal, List<Integer> ret)
	{
		int startNum[] = new int[2];
		if (getBoundsForPolysOrdinal(ordinal, startNum))
		{
			Assert.assertEquals(m_polyPoints.length, m_polys.size());
			int start = startNum[0];
			int num = startNum[1];
			int i;
			for (i = start; i < start + num; ++i)
			{
				if (m_polys.get(i).contains(p))
					ret.add(i);
			}
			// This tests the whole list, so a caller passing a non-empty ret would skip the
			// nearest fallback; getPath passes fresh lists.
			if (ret.isEmpty())
			{
				int bestIndex = -1;
				double d2Best = Double.MAX_VALUE;
				for (i = start; i < start + num; ++i)
				{
					final double d2 = m_polys.get(i).dist2Point(p);
					if (d2 < d2Best)
					{
						bestIndex = i;
						d2Best = d2;
					}
				}
				if (bestIndex != -1)
					ret.add(bestIndex);
			}
		}
	}

	/**
	 * Merge-style scan for a shared value that is correct only when both lists are sorted
	 * ascending, which getNearestRects guarantees. Example: [2,5,7] with [3,5] advances past 2,
	 * then past 3, then matches 5. An empty list gives false.
	 */
	static boolean Intersect_(List<Integer> v1, List<Integer> v2)
	{
		final int n1 = v1.size();
		final int n2 = v2.size();

		int index1 = 0, index2 = 0;

		while (true)
		{
			if (index1 == n1 || index2 == n2)
				return false;
			final int val1 = v1.get(index1);
			final int val2 = v2.get(index2);
			if (val1 == val2)
				return true;
			else if (val1 < val2)
				++index1;
			else
				++index2;
		}
	}

    /**
     * Routing is delegated to MyDijkstra.Calc. The returned chain is then measured as the sum of
     * straight segment lengths in map units, not the edge weights. Double.MAX_VALUE signals no
     * route, and a path of one node gives 0.
     */
    private double findPath(int from, int to, List<Integer> path)
    {
        final int n = m_points.size();
        Assert.assertTrue(from < n);
        Assert.assertTrue(to < n);

        double len;
        if (!MyDijkstra.Calc(m_links, from, to, path))
            len = Double.MAX_VALUE;
        else
        {
            final int pathSize = path.size();
            if (pathSize < 2)
                len = 0.0;
            else
            {
                len = 0.0;
	            for(int i = 0; i < pathSize - 1; ++i)
    	        {
                    len += Math.sqrt(Mathe.Dist2(m_points.get(path.get(i)), m_points.get(path.get(i+1))));
                }
            }
        }
        return len;
    }

	/**
	 * Collects path points into pointsVec and, whenever a point's level differs from the current
	 * one, closes a step for the previous level. Example: the start on level 0 and path points on
	 * levels 0, 0, 1 give step [from, p0, p1] on level 0, then a final step [p2, to] on level 1.
	 */
	public void getSteps(Manager man, List<Integer> ipath, Manager.Location from, Manager.Location to, List<Manager.IndoorMapStep> steps)
	{
		Assert.assertTrue(ipath != null);
		String instr;
		int lastOrdinal = from.m_coord3D.m_ordinal;
		List<Mathe.MapPoint> pointsVec = new ArrayList<>();
		pointsVec.add(from.m_coord3D.m_coordinate);

		int j = 0;

		int lastIndex = -1;

		for(Integer pathIndex : ipath)
		{
			int index = pathIndex;
			int ordinal = getOrdinal(index);
			if (ordinal != lastOrdinal)
			{
				// j == 0 means the first path point is already on another level than the start
				// location, so the instruction is keyed to the start's feature index instead of a
				// waypoint.
				if (j == 0)
					instr = man.instructionForOrdinalAndFeatureIndex(ordinal, from.m_featureIndex);
				else
					instr = man.instructionForOrdinalAndWaypoint(ordinal, lastIndex);

				ArrayList<Mathe.MapPoint> polyline = new ArrayList<>(pointsVec);
				Manager.IndoorMapStep step = new Manager.IndoorMapStep(instr, polyline, lastOrdinal);
				steps.add(step);
				lastOrdinal = ordinal;
				// The next step begins with the first point on the new level, so no drawn segment
				// joins the two levels.
				pointsVec.clear();
			}
			pointsVec.add(m_points.get(index));
			lastIndex = index;

			++j;
		}

		// The destination sits on a level other than the last path point's level, so the gathered
		// points close as their own step before the final one.
		if (to.m_coord3D.m_ordinal != lastOrdinal)
		{
			if (j == 0)
				instr = man.instructionForOrdinalAndFeatureIndex(to.m_coord3D.m_ordinal, from.m_featureIndex);
			else
				instr = man.instructionForOrdinalAndWaypoint(to.m_coord3D.m_ordinal, lastIndex);

			ArrayList<Mathe.MapPoint> polyline = new ArrayList<>(pointsVec);
			Manager.IndoorMapStep step = new Manager.IndoorMapStep(instr, polyline, lastOrdinal);
			steps.add(step);
			pointsVec.clear();
		}

		pointsVec.add(to.m_coord3D.m_coordinate);
		ArrayList<Mathe.MapPoint> polyline = new ArrayList<>(pointsVec);
		instr = man.m_delegate.getInstruction(to);
		Manager.IndoorMapStep step = new Manager.IndoorMapStep(instr, polyline, to.m_coord3D.m_ordinal);
		steps.add(step);
	}

	/**
	 * Get shortest path between two locations.
	 * @param man - parent data navigation manager;
	 * @param from - start point;
	 * @param to - destination point;
	 * @param lenRet - returned travel length in meters, -1 if no path;
	 * @param outSteps - returned detailed steps;
	 * @return path of nodes to walk through, or null if no path;
	 */
	public List<Coordinate3D> getPath(Manager man, Manager.Location from, Manager.Location to, double lenRet[/* 1 */], List<Manager.IndoorMapStep> outSteps)
	{
		final List<Coordinate3D> route;
		if (m_points.isEmpty())
		{
			lenRet[0] = -1.0;
			route = null;
		}
		else
		{
			double bestLen = Double.MAX_VALUE;

			// A non-null set gives graph point indices for that end; null marks a free location
			// that is placed through the polygons instead.
			Set<Integer> navFrom = man.getNavPoints(from);
			Set<Integer> navTo = man.getNavPoints(to);

			Set<Integer> byCoordFrom = new HashSet<>();
			Set<Integer> byCoordTo = new HashSet<>();

			List<Integer> byRectsFrom = new ArrayList<>();
			List<Integer> byRectsTo = new ArrayList<>();

			// These stay at the origin for ends that have graph points; they are read only for
			// free ends.
			Mathe.MapPoint pt0 = new Mathe.MapPoint(0.0, 0.0);
			Mathe.MapPoint ptN = new Mathe.MapPoint(0.0, 0.0);

			// Counts the free ends, each of which adds its raw location to the route.
			int addition = 0;

			if (navFrom != null)
				byCoordFrom.addAll(navFrom);
			else
			{
				++addition;
				pt0 = from.m_coord3D.m_coordinate;
				getNearestRects(pt0, from.m_coord3D.m_ordinal, byRectsFrom);
			}
			if (navTo != null)
				byCoordTo.addAll(navTo);
			else
			{
				++addition;
				ptN = to.m_coord3D.m_coordinate;
				getNearestRects(ptN, to.m_coord3D.m_ordinal, byRectsTo);
			}

			// Both ends share a polygon, so the straight segment between them is returned in
			// meters without a graph search, and outSteps is left unfilled.
			if (Intersect_(byRectsFrom, byRectsTo))
			{
				lenRet[0] = Math.sqrt(Mathe.Dist2(pt0, ptN)) * m_metersPerMapPoint;
				route = new ArrayList<>(2);
				route.add(from.m_coord3D);
				route.add(to.m_coord3D);
			}
			else
			{
				for(Integer ri : byRectsFrom)
				{
					int[] polyPoints = m_polyPoints[ri];
					for(int i : polyPoints)
                        byCoordFrom.add(i);
				}
				for(Integer ri : byRectsTo)
				{
					int[] polyPoints = m_polyPoints[ri];
					for(int i : polyPoints)
                        byCoordTo.add(i);
				}

				List<Integer> bestPath = null;
				List<Integer> path = new ArrayList<>();
				int fromIndex, toIndex;
				// Every start/end pair is tried: 3 start and 4 end candidates mean 12 Dijkstra
				// runs.
				for(Integer fromCoord : byCoordFrom)
				{
					fromIndex = fromCoord;
					for(Integer toCoord : byCoordTo)
					{
						toIndex = toCoord;
						path.clear();

						double len = findPath(fromIndex, toIndex, path);
						if (len == Double.MAX_VALUE)
							continue;

						Assert.assertEquals(path.get(0).intValue(), fromIndex);
						Assert.assertEquals(path.get(path.size()-1).intValue(), toIndex);

						// Free ends add the straight walk to or from the candidate point, so the
						// chosen pair accounts for reaching the graph.
						if (navFrom == null)
						{
							len += Math.sqrt(Mathe.Dist2(pt0, m_points.get(fromIndex)));
						}
						if (navTo == null)
						{
							len += Math.sqrt(Mathe.Dist2(ptN, m_points.get(toIndex)));
						}

						// A strict comparison keeps the first of equal lengths, and that depends
						// on HashSet iteration order.
						if (len < bestLen)
						{
							bestLen = len;
							bestPath = new ArrayList<>(path);
						}
					}
				}
				if (bestPath == null)
				{
					lenRet[0] = -1.0;
					route = null;
				}
				else
				{
					getSteps(man, bestPath, from, to, outSteps);

					lenRet[0] = m_metersPerMapPoint * bestLen;

					// Free ends contribute their raw location, and graph points carry the level
					// found by getOrdinal.
					route = new ArrayList<>(bestPath.size() + addition);
					if (navFrom == null)
						route.add(from.m_coord3D);
					for(Integer pointIndex : bestPath)
					{
						int i = pointIndex;
						Mathe.MapPoint mp = m_points.get(i);
						route.add(new Coordinate3D(mp, getOrdinal(i)));
					}
					if (navTo == null)
						route.add(to.m_coord3D);
				}
			}
		}
		return route;
	}
}
