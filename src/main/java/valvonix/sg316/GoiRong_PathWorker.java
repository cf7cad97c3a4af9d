/*
 * Runs endlessly on the thread started by GoiRong_PathFinder.start2, computing a path each time it
 * is woken. Each round it waits on the finder's lock, reads the stored player and target
 * positions, and moves either end to a free spot if canMoveNext rejects it. It then asks findPath
 * for a simple route. When that returns null, it routes along the first zone in effectList2 that
 * has points reachable from both ends, shortens the result and appends it to the finder's shared
 * path. A state of 2, set by wakeWorker, aborts the round and starts it over immediately.
 */
package valvonix.sg316;

import java.util.Vector;

final class GoiRong_PathWorker implements Runnable
{
    @Override
    public final void run() {
        // skipWait lets an aborted round start again at once, because the wake request that caused
        // the abort arrived as state 2 rather than as a notify.
        boolean skipWait = false;
        while (true) {
            // Exceptions from a round are swallowed by the outer catch, so the thread survives for
            // the next request.
            try {
                if (!skipWait) {
                    synchronized (GoiRong_PathFinder.getLock()) {
                        try {
                            // State 1 tells wakeWorker that a notify will reach this thread; the
                            // wait times out only after 1,000,000 seconds, about eleven and a half
                            // days.
                            GoiRong_PathFinder.setState(1);
                            GoiRong_PathFinder.getLock().wait(1000000000L);
                        } catch (Exception e) {
                            Utils.printlnException(e);
                        }
                    }
                } else {
                    skipWait = false;
                }

                // When woken while inactive, for example by stop, there is nothing to compute and
                // the loop goes back to waiting.
                if (!GoiRong_PathFinder.isActive()) {
                    continue;
                }

                // From here on, a wake request sets state 2 instead of notifying.
                GoiRong_PathFinder.setState(0);
                MyXY from = MyXY.of(GoiRong_PathFinder.getPlayerX(), GoiRong_PathFinder.getPlayerY());
                MyXY to = MyXY.of(GoiRong_PathFinder.getTargetX(), GoiRong_PathFinder.getTargetY());
                // If the start cannot be used, findFreeSpot looks for a replacement near from,
                // which is also written back to the finder so later rounds start from it.
                if (!GoiRong_Player.getInstance().canMoveNext(GoiRong_PathFinder.getPlayerX(), GoiRong_PathFinder.getPlayerY())) {
                    MyXY p = GoiRong_Player.getInstance().findFreeSpot(from, 10, true);
                    if (p != null) {
                        GoiRong_PathFinder.setPlayerX(p.posX);
                        GoiRong_PathFinder.setPlayerY(p.posY);
                        from = p;
                    }
                }

                // The target gets the same treatment, and its replacement is stored as the new
                // target.
                if (!GoiRong_Player.getInstance().canMoveNext(GoiRong_PathFinder.getTargetX(), GoiRong_PathFinder.getTargetY())) {
                    MyXY p = GoiRong_Player.getInstance().findFreeSpot(to, 10, true);
                    if (p != null) {
                        GoiRong_PathFinder.setTargetX(p.posX);
                        GoiRong_PathFinder.setTargetY(p.posY);
                        to = p;
                    }
                }

                Vector list = GoiRong_PathFinder.findPath(from, to, false);
                int t2;
                int t3;
                int idx;
                int i;
                MyXY p_1;
                int fromIns;
                // A null from findPath means the simple routes failed; idx and i record the zone
                // segment where the route joins the zone and the one where it leaves.
                if (list == null) {
                    idx = 0;
                    i = 0;

                    // Zones are tried in list order, and the first one that yields both an entry
                    // and an exit point is used, even if a later zone would be shorter.
                    for(t2 = 0; t2 < GameScreen.getInstance().effectList2.size() && GoiRong_PathFinder.getState() != 2; ++t2) {
                        MyXY firstInit = null;
                        MyXY p_2 = null;

                        for(fromIns = 0; fromIns < ((GoiRong_Zone)GameScreen.getInstance().effectList2.get(t2)).points.length - 1 && GoiRong_PathFinder.getState() != 2; ++fromIns) {
                            MyXY p_3 = ((GoiRong_Zone)GameScreen.getInstance().effectList2.get(t2)).points[fromIns];
                            MyXY p_4 = ((GoiRong_Zone)GameScreen.getInstance().effectList2.get(t2)).points[fromIns + 1];
                            // For each segment the candidates are the nearest point on it to from
                            // and both of its endpoints; the closest candidate with no edge to
                            // from becomes firstInit, and its segment index is stored in idx.
                            p_1 = Utils.nearestOnSegment(from, p_3, p_4);
                            if (GoiRong_PathFinder.getState() == 2) {
                                break;
                            }

                            if (p_1 != null && !GameScreen.getInstance().hasEdge(from, p_1)) {
                                if (firstInit == null) {
                                    firstInit = p_1;
                                    idx = fromIns;
                                } else {
                                    // Distances are compared with getRangePositive, and on a tie
                                    // the earlier candidate is kept.
                                    t3 = Utils.getRangePositive(from.posX, from.posY, firstInit.posX, firstInit.posY);
                                    int t_dis2 = Utils.getRangePositive(from.posX, from.posY, p_1.posX, p_1.posY);
                                    if (t_dis2 < t3) {
                                        firstInit = p_1;
                                        idx = fromIns;
                                    }
                                }
                            }

                            if (GoiRong_PathFinder.getState() == 2) {
                                break;
                            }

                            if (p_3 != null && !GameScreen.getInstance().hasEdge(from, p_3)) {
                                if (firstInit == null) {
                                    firstInit = p_3;
                                    idx = fromIns;
                                } else {
                                    t3 = Utils.getRangePositive(from.posX, from.posY, firstInit.posX, firstInit.posY);
                                    int t_dis2 = Utils.getRangePositive(from.posX, from.posY, p_3.posX, p_3.posY);
                                    if (t_dis2 < t3) {
                                        firstInit = p_3;
                                        idx = fromIns;
                                    }
                                }
                            }

                            if (GoiRong_PathFinder.getState() == 2) {
                                break;
                            }

                            if (p_4 != null && !GameScreen.getInstance().hasEdge(from, p_4)) {
                                if (firstInit == null) {
                                    firstInit = p_4;
                                    idx = fromIns;
                                } else {
                                    t3 = Utils.getRangePositive(from.posX, from.posY, firstInit.posX, firstInit.posY);
                                    int t_dis2 = Utils.getRangePositive(from.posX, from.posY, p_4.posX, p_4.posY);
                                    if (t_dis2 < t3) {
                                        firstInit = p_4;
                                        idx = fromIns;
                                    }
                                }
                            }

                            if (GoiRong_PathFinder.getState() == 2) {
                                break;
                            }

                            // The same three candidates are scored against to, giving the exit
                            // point p_2 and its segment index i.
                            p_1 = Utils.nearestOnSegment(to, p_3, p_4);
                            if (p_1 != null && !GameScreen.getInstance().hasEdge(to, p_1)) {
                                if (p_2 == null) {
                                    p_2 = p_1;
                                    i = fromIns;
                                } else {
                                    t3 = Utils.getRangePositive(to.posX, to.posY, p_2.posX, p_2.posY);
                                    int t_dis2 = Utils.getRangePositive(to.posX, to.posY, p_1.posX, p_1.posY);
                                    if (t_dis2 < t3) {
                                        p_2 = p_1;
                                        i = fromIns;
                                    }
                                }
                            }

                            if (GoiRong_PathFinder.getState() == 2) {
                                break;
                            }

                            if (p_3 != null && !GameScreen.getInstance().hasEdge(to, p_3)) {
                                if (p_2 == null) {
                                    p_2 = p_3;
                                    i = fromIns;
                                } else {
                                    t3 = Utils.getRangePositive(to.posX, to.posY, p_2.posX, p_2.posY);
                                    int t_dis2 = Utils.getRangePositive(to.posX, to.posY, p_3.posX, p_3.posY);
                                    if (t_dis2 < t3) {
                                        p_2 = p_3;
                                        i = fromIns;
                                    }
                                }
                            }

                            if (GoiRong_PathFinder.getState() == 2) {
                                break;
                            }

                            if (p_4 != null && !GameScreen.getInstance().hasEdge(to, p_4)) {
                                if (p_2 == null) {
                                    p_2 = p_4;
                                    i = fromIns;
                                } else {
                                    t3 = Utils.getRangePositive(to.posX, to.posY, p_2.posX, p_2.posY);
                                    int t_dis2 = Utils.getRangePositive(to.posX, to.posY, p_4.posX, p_4.posY);
                                    if (t_dis2 < t3) {
                                        p_2 = p_4;
                                        i = fromIns;
                                    }
                                }
                            }
                        }

                        // An abort noticed during the scan leaves list null, so nothing is
                        // published and the next round starts without waiting.
                        if (GoiRong_PathFinder.getState() == 2) {
                            skipWait = true;
                            break;
                        }

                        if (firstInit != null && p_2 != null) {
                            list = new Vector();
                            list.addElement(from);
                            list.addElement(firstInit);
                            // Zone points between entry and exit are added in the order needed to
                            // walk from one to the other. Example: idx 1 and i 4 add points 2, 3
                            // and 4, while idx 4 and i 1 add points 4, 3 and 2.
                            if (idx < i) {
                                for(fromIns = idx + 1; fromIns <= i; ++fromIns) {
                                    if (GoiRong_PathFinder.getState() == 2) {
                                        break;
                                    }

                                    list.addElement(((GoiRong_Zone)GameScreen.getInstance().effectList2.get(t2)).points[fromIns]);
                                }
                            } else {
                                for(fromIns = idx; fromIns > i; --fromIns) {
                                    if (GoiRong_PathFinder.getState() == 2) {
                                        break;
                                    }

                                    list.addElement(((GoiRong_Zone)GameScreen.getInstance().effectList2.get(t2)).points[fromIns]);
                                }
                            }

                            list.addElement(p_2);
                            list.addElement(to);
                            break;
                        }
                    }
                }

                if (list != null) {
                    // Only routes with at least four points are shortened, so direct and
                    // single-corner routes stay as they are.
                    if (list.size() >= 4) {
                        GoiRong_PathFinder.shortenStart(list);
                        GoiRong_PathFinder.shortenEnd(list);
                    }

                    // The result is appended rather than assigned; setTarget and stop clear the
                    // shared path before waking the worker.
                    GoiRong_PathFinder.getPathList().addAll(list);
                }

                // If stop ran during the computation, the points just added are removed again.
                if (!GoiRong_PathFinder.isActive()) {
                    GoiRong_PathFinder.getPathList().clear();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
