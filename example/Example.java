import app.tasks.CallbackTask;
import app.tasks.DispatchTask;

import com.google.android.gms.internal.ads.vE;

import media.Timeline;

import player.PlaybackState;
import player.PlayerCore;
import player.PlaylistTimeline;
import player.SourceHolder;

import queue.TaskQueue;

import source.PeriodId;

import work.WorkItem;

// A caller of the library: drains a work queue, then acknowledges a player state update.
public class Example {
    public static void main(String[] args) {
        TaskQueue queue = new TaskQueue();
        queue.pending.add(new WorkItem(() -> System.out.println("drained: load playlist")));
        queue.pending.add(new WorkItem(() -> System.out.println("drained: prepare player")));
        new CallbackTask(20, queue).run();
        System.out.println("items left in the queue: " + queue.pending.size());

        PlayerCore player = new PlayerCore();
        player.state = new PlaybackState(new Timeline(), new PeriodId("none", -1), 0L, 0L);
        player.holders.add(new SourceHolder());
        player.pendingAcks = 1;
        Timeline song = new Timeline();
        song.periods.put("song", 500_000L);
        vE update = new vE();
        update.b = 1;
        update.e = new PlaybackState(new PlaylistTimeline(song), new PeriodId("song", -1), 2_000_000L, 2_000_000L);
        new DispatchTask(player, 15, update).run();
        System.out.println("applied state: period " + player.state.periodId.uid + " at " + player.state.positionUs
                + " us, pending acks " + player.pendingAcks + ", holder has the song's timeline: "
                + (((SourceHolder) player.holders.get(0)).timeline == song));
    }
}
