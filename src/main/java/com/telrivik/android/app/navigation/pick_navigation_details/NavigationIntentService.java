package com.telrivik.android.app.navigation.pick_navigation_details;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.telrivik.android.R;
import com.telrivik.android.app.navigation.provider.NavigationContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Finds the shortest way between two nodes (id_node extras KEY_FROM and KEY_TO) through the
 * neighbours table, each link measured by the straight distance between the nodes' x/y, and
 * sends the points to pass (with a line at each floor change) to the ResultReceiver in
 * KEY_RECEIVER as the String list KEY_ROUTE, empty when no way exists. Stopping the service
 * abandons the search and sends nothing.
 */
public class NavigationIntentService extends IntentService {
    public static final String KEY_FROM = "KEY_FROM";
    public static final String KEY_TO = "KEY_TO";
    public static final String KEY_RECEIVER = "KEY_RECEIVER";
    public static final String KEY_ROUTE = "KEY_ROUTE";

    // Set on the main thread by stopService (onDestroy), read by the worker thread.
    private volatile boolean mCancelled;

    static class Node {
        String name, floor;
        double x, y;
        ArrayList<Long> neighbours = new ArrayList<>();
        double dist = Double.MAX_VALUE;
        Node prev;
    }

    public NavigationIntentService() {
        super("NavigationIntentService");
    }

    @Override
    public void onDestroy() {
        mCancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Map<Long, Node> nodes = new HashMap<>();
        // floors LEFT JOIN nodes: every node with its floor's name; floors without nodes are skipped.
        Cursor c = getContentResolver().query(NavigationContract.FloorHasNodesEntry.CONTENT_URI,
                new String[]{"id_node", "node_name", "floor_name", "x", "y"}, "id_node IS NOT NULL", null, null);
        while (c.moveToNext()) {
            Node n = new Node();
            n.name = c.getString(1);
            n.floor = c.getString(2);
            n.x = c.getDouble(3);
            n.y = c.getDouble(4);
            nodes.put(c.getLong(0), n);
        }
        c.close();
        c = getContentResolver().query(NavigationContract.NeighboursEntry.CONTENT_URI,
                new String[]{"id_node", "neighbour_id"}, null, null, null);
        while (c.moveToNext()) {
            nodes.get(c.getLong(0)).neighbours.add(c.getLong(1));
        }
        c.close();

        Node end = shortestPath(nodes, intent.getLongExtra(KEY_FROM, 0), intent.getLongExtra(KEY_TO, 0));
        if (mCancelled) return;

        LinkedList<Node> path = new LinkedList<>();
        if (end.dist < Double.MAX_VALUE) for (Node n = end; n != null; n = n.prev) path.addFirst(n);
        ArrayList<String> route = new ArrayList<>();
        for (Node n : path) {
            if (n.prev == null) route.add(getString(R.string.navigation_floor, n.floor));
            else if (!n.floor.equals(n.prev.floor)) route.add(getString(R.string.navigation_change_floor, n.floor));
            route.add(n.name);
        }
        Bundle result = new Bundle();
        result.putStringArrayList(KEY_ROUTE, route);
        ((ResultReceiver) intent.getParcelableExtra(KEY_RECEIVER)).send(0, result);
    }

    /**
     * Dijkstra: returns the destination node, whose prev links lead back to the start; its dist
     * stays Double.MAX_VALUE when it cannot be reached.
     */
    Node shortestPath(Map<Long, Node> nodes, long from, long to) {
        Node end = nodes.get(to);
        nodes.get(from).dist = 0;
        Set<Node> open = new HashSet<>(nodes.values());
        while (!mCancelled) {
            Node u = null;
            for (Node n : open) if (u == null || n.dist < u.dist) u = n;
            if (u == null || u == end || u.dist == Double.MAX_VALUE) break;
            open.remove(u);
            for (Long id : u.neighbours) {
                Node v = nodes.get(id);
                double d = u.dist + Math.hypot(v.x - u.x, v.y - u.y);
                if (d < v.dist) {
                    v.dist = d;
                    v.prev = u;
                }
            }
        }
        return end;
    }
}
