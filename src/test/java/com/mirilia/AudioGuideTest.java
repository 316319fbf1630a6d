/*
 * Tests the audio guide on a place's introduction screen using Robolectric's ShadowMediaPlayer. A
 * 3500 ms media info is registered for the guide file, the screen's play button starts
 * MusicService, which the test builds by hand, and the test then follows the player state, the
 * play/pause icon, the progress texts and the seek bar through play, pause, resume, a seek and the
 * end of playback. A second test checks that a place without audio hides the player and that Back
 * stops the service.
 */
package com.mirilia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirilia.activity.FoodDetailActivity;
import com.mirilia.activity.IntroductionActivity;
import com.mirilia.service.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AudioGuideTest extends AppTest {

	private static String text(IntroductionActivity intro, int id) {
		return ((TextView) intro.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the bofang button's drawable was created from, which tells the play
	 * icon apart from the pause icon.
	 */
	private static int icon(IntroductionActivity intro) {
		return shadowOf(((android.widget.ImageView) intro.findViewById(R.id.bofang)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void introductionPlaysPausesResumesSeeksAndStopsAtTheEnd() throws Exception {
		DataSource guide = DataSource.toDataSource("http://travel-server.example/upload/voice/guide.wav");
		// The arguments are a 3500 ms duration and a preparation delay of 0, so preparing finishes
		// at once and the total time reads 0:03.
		ShadowMediaPlayer.addMediaInfo(guide, new ShadowMediaPlayer.MediaInfo(3500, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every MediaPlayer the app creates is recorded, so the one the service made can be taken
		// as the last entry in the list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		FoodDetailActivity detail = MapTest.detail("b3");
		detail.findViewById(R.id.details_introduce_realitive).performClick();
		final IntroductionActivity intro = MapTest.next(detail, IntroductionActivity.class);
		assertEquals("兵马俑遗址", text(intro, R.id.title_txt_center));
		assertTrue(shadowOf((WebView) intro.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
				.contains("兵马俑遗址：地下军阵，气势恢宏"));
		assertEquals(View.VISIBLE, intro.findViewById(R.id.yuyin).getVisibility());

		intro.findViewById(R.id.bofang).performClick();
		// Robolectric only records the started service, so the test builds MusicService from that
		// intent and delivers startCommand itself.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MusicService.class.getName(), start.getComponent().getClassName());
		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, start).create()
				.startCommand(0, 1);
		try {
			final ShadowMediaPlayer player = players.get(players.size() - 1);
			assertEquals(guide, player.getDataSource());
			assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
			assertEquals(R.drawable.voice_pause, icon(intro));

			// The service reports the progress to the bar.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
			waitFor(() -> text(intro, R.id.progresstime).equals("0:01/"));
			assertEquals("0:03", text(intro, R.id.totaltime));
			// The bar's maximum is the duration in milliseconds, so bar progress and player
			// position use the same unit.
			assertEquals(3500, ((SeekBar) intro.findViewById(R.id.seekbar)).getMax());

			intro.findViewById(R.id.bofang).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
			assertEquals(R.drawable.voice_play, icon(intro));
			intro.findViewById(R.id.bofang).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

			// Dragged into the last second, the player reaches the end and the screen stops the service.
			SeekBar bar = (SeekBar) intro.findViewById(R.id.seekbar);
			// The listener is called directly with fromUser true, the way a user drag would call
			// it; 3200 ms leaves 300 ms before the end.
			shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3200, true);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(3200, player.getCurrentPositionRaw());
			// The end of playback is detected when the icon returns to play; after that, the stop
			// of MusicService is read from the services Robolectric recorded as stopped.
			waitFor(() -> icon(intro) == R.drawable.voice_play);
			assertEquals(MusicService.class.getName(),
					shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
			assertEquals(R.drawable.voice_play, icon(intro));
			// At the end the progress reads 0:03/, the full length.
			assertEquals("0:03/", text(intro, R.id.progresstime));

			// Started again, the service keeps one receiver for the player's controls.
			service.startCommand(0, 2);
			assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
					.getReceiversForIntent(new Intent("com.mirilia.receiver.music.pause")).size());
		} finally {
			// The service is destroyed in finally so that its player and receiver do not outlive a
			// failed assertion.
			service.destroy();
		}
	}

	@Test
	public void placeWithoutAudioShowsNoPlayerAndBackStopsPlayback() throws Exception {
		// Place b13 has no audio, so the yuyin panel is GONE; Back must still stop MusicService
		// and finish the screen.
		FoodDetailActivity detail = MapTest.detail("b13");
		detail.findViewById(R.id.details_introduce_realitive).performClick();
		IntroductionActivity intro = MapTest.next(detail, IntroductionActivity.class);
		assertEquals(View.GONE, intro.findViewById(R.id.yuyin).getVisibility());
		intro.onBackPressed();
		assertEquals(MusicService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}
}
