// Backend stand-in: the zones' votes (old API, raw JSON). A zone's votes with what the resident chose,
// one vote with its options and their tallies, a ballot (one per resident and vote), the discussion of a vote.
// State in the Store (votes, voteMsgs); tallies are counted from the ballots kept.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public final class VoteApi {

    /** A vote the property holds in a zone, with its options and the ballots cast. */
    public static class Vote {
        public int id;
        public int zoneId;
        public String title;
        public List<Option> items = new ArrayList<>();
        public List<Ballot> ballots = new ArrayList<>();
    }

    public static class Option {
        public int id;
        public String title;
    }

    /** One resident's choice in a vote. */
    public static class Ballot {
        public int id;
        public int userId;
        public int itemId;
    }

    /** A line of a vote's discussion. */
    public static class Msg {
        public int id;
        public int voteId;
        public int userId;
        public String content;
        /** "yyyy-MM-dd HH:mm" */
        public String time;
    }

    private VoteApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // the zone's votes, newest first: [{id, title, voted}] (voted: the option the resident chose, null
        // when not yet voted), [] when the zone has none
        b.oldApi("user_vote_list", call -> {
            Store.Resident r = call.requireUser();
            int zoneId = call.intParam("zone_id");
            JsonArray out = new JsonArray();
            synchronized (s) {
                for (int i = s.votes.size() - 1; i >= 0; i--) {
                    Vote v = s.votes.get(i);
                    if (v.zoneId != zoneId) {
                        continue;
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", v.id);
                    o.addProperty("title", v.title);
                    Ballot mine = ballot(v, r.id);
                    if (mine == null) {
                        o.add("voted", null);
                    } else {
                        o.addProperty("voted", mine.itemId);
                    }
                    out.add(o);
                }
            }
            return out;
        });

        // one vote: {id, title, num, items: [{id, title, num}]} (num: ballots in all / for the option)
        b.oldApi("user_vote_detail", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Vote v = visibleVote(s, r, call.intParam("id"));
                JsonObject o = new JsonObject();
                o.addProperty("id", v.id);
                o.addProperty("title", v.title);
                o.addProperty("num", v.ballots.size());
                JsonArray items = new JsonArray();
                for (Option op : v.items) {
                    int n = 0;
                    for (Ballot bl : v.ballots) {
                        if (bl.itemId == op.id) {
                            n++;
                        }
                    }
                    JsonObject it = new JsonObject();
                    it.addProperty("id", op.id);
                    it.addProperty("title", op.title);
                    it.addProperty("num", n);
                    items.add(it);
                }
                if (items.size() == 0) {
                    o.add("items", new JsonObject());
                } else {
                    o.add("items", items);
                }
                return o;
            }
        });

        // a ballot: {insert_id}; [] when the resident has voted in this vote already
        b.oldApi("user_vote", call -> {
            Store.Resident r = call.requireUser();
            synchronized (s) {
                Vote v = visibleVote(s, r, call.intParam("vid"));
                if (ballot(v, r.id) != null) {
                    return new JsonArray();
                }
                Option chosen = null;
                for (Option op : v.items) {
                    if (op.id == call.intParam("item_id")) {
                        chosen = op;
                    }
                }
                if (chosen == null) {
                    throw new Backend.ApiError("请选择投票选项");
                }
                Ballot bl = new Ballot();
                for (Vote x : s.votes) {
                    for (Ballot y : x.ballots) {
                        bl.id = Math.max(bl.id, y.id);
                    }
                }
                bl.id++;
                bl.userId = r.id;
                bl.itemId = chosen.id;
                v.ballots.add(bl);
                JsonObject o = new JsonObject();
                o.addProperty("insert_id", bl.id);
                return o;
            }
        });

        // the discussion of a vote, oldest first: [{id, uid, nick, avtar, content, time}]
        b.oldApi("vote_msg_list", call -> {
            Store.Resident r = call.requireUser();
            JsonArray out = new JsonArray();
            synchronized (s) {
                Vote v = visibleVote(s, r, call.intParam("vid"));
                for (Msg m : s.voteMsgs) {
                    if (m.voteId != v.id) {
                        continue;
                    }
                    Store.Resident who = s.resident(m.userId);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", m.id);
                    o.addProperty("uid", m.userId);
                    o.addProperty("nick", who == null ? "" : who.nick);
                    o.addProperty("avtar", who == null ? "" : call.imageUrl(who.avatar));
                    o.addProperty("content", m.content);
                    o.addProperty("time", m.time);
                    out.add(o);
                }
            }
            return out;
        });
    }

    private static Ballot ballot(Vote v, int userId) {
        for (Ballot bl : v.ballots) {
            if (bl.userId == userId) {
                return bl;
            }
        }
        return null;
    }

    /** A vote of the resident's own zone. */
    private static Vote visibleVote(Store s, Store.Resident r, int id) throws Backend.ApiError {
        for (Vote v : s.votes) {
            if (v.id == id) {
                if (v.zoneId != s.zoneIdOf(r)) {
                    throw new Backend.ApiError("只能参与本小区的投票");
                }
                return v;
            }
        }
        throw new Backend.ApiError("投票不存在");
    }
}
