/*
 * Finds a shortest path with Dijkstra's algorithm over a graph whose rows list Info edges (target
 * index, distance). Calc seeds the start at distance 0, repeatedly polls the cheapest queued
 * entry, relaxes its edges and records each improved node's predecessor. Once the target is
 * polled, it rebuilds the path from those links.
 */
package com.torreza.pc_indoormapoverlaylib;

import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

import junit.framework.Assert;

public class MyDijkstra {
    //private
    private static final int s_invalid = -1;

    //private
    private static class Entry implements Comparable<Entry> {
        int m_index;
        double m_value;

        Entry(int index, double value) {
            m_index = index;
            m_value = value;
        }

        @Override
        public int compareTo(Entry rhs) {
            return m_value < rhs.m_value ? -1 : m_value > rhs.m_value ? 1 : 0;
        }
    }

    private static class Node {
        int m_index;
        double m_value;
        int m_prev;

        Node(int index, double value) {
            m_index = index;
            m_value = value;
            m_prev = s_invalid;
        }

    }

    //public methods
    static final boolean Calc(Info[][] graph, int from, int to, List<Integer> path) {
        // Returns true and appends the node indices from from to to, or returns false if to is
        // unreachable. Edge distances must be non-negative, since a node is final once polled. The
        // whole path list is reversed after appending, so it should arrive empty.
        int s = graph.length;

        Node[] nodes = new Node[s];
        boolean[] isVisited = new boolean[s];

        Assert.assertTrue(from < s && to < s);

        int i = 0;
        PriorityQueue<Entry> queue = new PriorityQueue<>();

        for (; i < from; ++i)
            nodes[i] = new Node(i, Double.MAX_VALUE);


        nodes[i] = new Node(i, 0);
        queue.add(new Entry(i, 0));

        for (++i; i < s; ++i) {
            nodes[i] = new Node(i, Double.MAX_VALUE);
        }

        for (; !queue.isEmpty(); ) {
            Entry e = queue.poll();

            final Node node = nodes[e.m_index];
            // Lazy deletion: a node may be queued several times as its distance improves, and only
            // the entry matching its current value is processed; older entries are skipped.
            if (node.m_value != e.m_value)
                continue;

            double thisValue = node.m_value;
            if (thisValue == Double.MAX_VALUE) return false;

            int thisIndex = node.m_index;
            for (Info info : graph[thisIndex]) {
                int neiIndex = info.m_index;

                if (isVisited[neiIndex]) continue;

                Node nei = nodes[neiIndex];

                final double curValue = nei.m_value;
                final double newValue = thisValue + info.m_dist;

                if (newValue < curValue) {
                    nei.m_value = newValue;
                    nei.m_prev = thisIndex;

                    queue.add(new Entry(neiIndex, newValue));
                }

            }

            // Example: with edges 0->1 of 2, 0->2 of 5 and 1->2 of 1, going from 0 to 2 polls 0,
            // then 1 (lowering node 2 to 3), then 2 at 3. The stale entry at 5 is never reached,
            // and the path is [0, 1, 2].
            if (thisIndex == to) {

                // Walks predecessors back to from, whose m_prev is s_invalid; when from equals to,
                // this yields just that node.
                for (; to != s_invalid; to = nodes[to].m_prev)
                    path.add(to);

                Collections.reverse(path);
                return true;
            }

            isVisited[thisIndex] = true;
        }
        return false;
    }

    //public static
    static final class Info {
        //public methods
        Info(int index, double dist) {
            m_index = index;
            m_dist = dist;
        }

        //public
        int m_index;
        double m_dist;
    }


}
