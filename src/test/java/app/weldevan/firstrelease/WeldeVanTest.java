/*
 * Tests the WeldeVan activity end to end under Robolectric. Each test resets WeldeVan's static
 * game state, registers the app's sounds with the shadow MediaPlayer and launches the activity,
 * then moves the main looper's clock past the splash and taps grid cells with real MotionEvents.
 * touch and tap dispatch events at a cell's centre, while cellShowing and resId read which
 * drawable resource each cell shows. watchThief, startGame and followPath drive a phase through
 * activity.store_path, which the activity fills and the tests only read. Assertions compare the
 * grid, the toasts and the MediaPlayer source with the static fields fase, vite, posizione and
 * max_caselle.
 */
package app.weldevan.firstrelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Drives WeldeVan as Android launches it: real touches on the grid, time on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
public class WeldeVanTest {
	/**
	 * Colour that every cell of the setup grid must carry, compared as the ColorDrawable's ARGB
	 * value.
	 */
	private static final int SETUP_BLUE = 0xFF0064B3;
	private WeldeVan activity;

	@Before
	public void launch() {
		// WeldeVan keeps its state in static fields, which outlive one test in Robolectric's
		// sandbox: each test starts from the values that the code starts with.
		WeldeVan.schermo_corrente = 0;
		WeldeVan.pos_prev = 11;
		WeldeVan.position_cop = 9;
		WeldeVan.posizione = 11;
		// max_caselle changes with the badge: 12 after mode one and 20 for mode four, so a value
		// left by an earlier test would change how many phases a game has.
		WeldeVan.max_caselle = 20;
		WeldeVan.chi_posiziono = WeldeVan.thief;
		WeldeVan.vite = 3;
		WeldeVan.livello = 0;
		WeldeVan.fase = WeldeVan.fase_iniziale;
		WeldeVan.indice = 0;
		WeldeVan.semaforo_timer = false;
		WeldeVan.gioco_avviato = false;
		// The host's part of a run: the app's sounds are known to the MediaPlayer.
		for (int sound : new int[] { R.raw.avviogioco, R.raw.catchedharry, R.raw.fase_passata,
				R.raw.gameover, R.raw.vitapersa }) {
			// Each source is an android.resource URI built from the package name and the raw id,
			// so a player opened on that resource finds registered media info in the shadow.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ RuntimeEnvironment.getApplication().getPackageName() + "/" + sound),
					new ShadowMediaPlayer.MediaInfo());
		}
		// setup() takes the activity through create, start and resume, so each test begins on the
		// splash, and the grid appears only once the clock has moved 5000 ms.
		activity = Robolectric.buildActivity(WeldeVan.class).setup().get();
	}

	private static void idle(long millis) {
		// Runs every main-looper task that falls due within millis, advancing the clock, so the
		// activity's delayed messages fire in the order they were posted.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** The grid as the player sees it, laid out again after the code last set its adapter. */
	private GridView grid() {
		// Idling first lets a pending layout pass run, so getChildAt returns views built from the
		// adapter the code set last.
		ShadowLooper.idleMainLooper();
		return activity.findViewById(R.id.GrigliaMain);
	}

	private void touch(int action, int cell) {
		GridView grid = grid();
		// A GridView has children only for visible positions, so the adapter position is shifted
		// by the first visible one; with every cell on screen the shift is 0.
		View child = grid.getChildAt(cell - grid.getFirstVisiblePosition());
		long now = SystemClock.uptimeMillis();
		// Down time equals event time and metaState is 0; the point is the child's centre in the
		// grid's own coordinates, so the grid maps it back to this cell.
		MotionEvent event = MotionEvent.obtain(now, now, action,
				child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0);
		grid.dispatchTouchEvent(event);
		event.recycle();
	}

	private void tap(int cell) {
		// The up follows the down at once, and the clock does not move between them.
		touch(MotionEvent.ACTION_DOWN, cell);
		touch(MotionEvent.ACTION_UP, cell);
	}

	private ImageView cell(int cell) {
		return grid().getChildAt(cell).findViewById(R.id.grid_item_image);
	}

	private static int resId(Drawable drawable) {
		// Null maps to 0, which matches the unset entries of an int array, so an empty cell
		// compares equal to an expected blank.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	/** The one cell that shows the image, or -1. */
	private int cellShowing(int image) {
		// Stays -1 when no cell matches; the assertion inside the loop fails the test as soon as a
		// second match appears.
		int found = -1;
		for (int i = 0; i < WeldeVan.numItemGrid; i++) {
			if (resId(cell(i).getDrawable()) == image) {
				assertEquals("a second cell shows the same image", -1, found);
				found = i;
			}
		}
		return found;
	}

	private void assertSetupGrid() {
		GridView grid = grid();
		assertEquals(WeldeVan.numItemGrid, grid.getChildCount());
		// Entries left at 0 require those cells to show no image.
		int[] expected = new int[WeldeVan.numItemGrid];
		expected[9] = R.drawable.cop;
		expected[11] = R.drawable.thief;
		expected[3] = R.drawable.level1;
		expected[4] = R.drawable.level2;
		expected[5] = R.drawable.level3;
		expected[7] = R.drawable.level4;
		for (int i = 0; i < WeldeVan.numItemGrid; i++) {
			View cell = grid.getChildAt(i);
			assertEquals("cell " + i, expected[i],
					resId(((ImageView) cell.findViewById(R.id.grid_item_image)).getDrawable()));
			// The cast fails the test if the background is not a plain colour, such as the floor
			// tiles shown during play.
			assertEquals(SETUP_BLUE, ((ColorDrawable) cell.getBackground()).getColor());
		}
		assertEquals(3, WeldeVan.vite);
		assertEquals(WeldeVan.fase_iniziale, WeldeVan.fase);
	}

	private void assertToast(String text, int img1, int img2, int img3, Toast toast) {
		View view = toast.getView();
		assertEquals(text, ((TextView) view.findViewById(R.id.messaggio)).getText().toString());
		assertEquals(img1, resId(((ImageView) view.findViewById(R.id.imageView1)).getDrawable()));
		assertEquals(img2, resId(((ImageView) view.findViewById(R.id.imageView2)).getDrawable()));
		assertEquals(img3, resId(((ImageView) view.findViewById(R.id.imageView3)).getDrawable()));
	}

	private int jingle() {
		// The source id of the activity's current player, which is the sound played last.
		return shadowOf(activity.mp).getSourceResId();
	}

	/** Whether the thief may step from one cell to another in the game's mode. */
	private static boolean ruleAllows(int mode, int from, int to) {
		// Cells are numbered row by row, three to a row. From 4 to 8 gives rows 1 and columns 1:
		// mode one rejects it (sum 2), mode two allows it (max 1), and any other mode accepts
		// every move to a different cell.
		int rows = Math.abs(from / 3 - to / 3), columns = Math.abs(from % 3 - to % 3);
		switch (mode) {
		case WeldeVan.game_mode_one:
			return rows + columns == 1;
		case WeldeVan.game_mode_two:
			return Math.max(rows, columns) == 1;
		default:
			return from != to;
		}
	}

	/** Lets the thief walk its fase - 1 steps, checking each shown cell, until the cop is back. */
	private void watchThief() {
		// path[0] is the start, and path[1] to path[fase-1] are the steps; each step is shown for
		// 500 ms.
		for (int step = 1; step < WeldeVan.fase; step++) {
			int[] path = activity.store_path;
			assertEquals(path[step], cellShowing(R.drawable.thief));
			assertTrue(ruleAllows(WeldeVan.modalitaGioco, path[step - 1], path[step]));
			// the play grid stands on its floor tiles
			assertEquals(R.drawable.pavimento_scalasx, resId(cell(3).getBackground()));
			idle(500);
		}
		// After the last step, another 1000 ms passes before the cop is back on path[0] and
		// semaforo_timer is clear.
		idle(500 * 2);
		assertEquals(activity.store_path[0], cellShowing(R.drawable.cop));
		assertFalse(WeldeVan.semaforo_timer);
	}

	/** Starts a game from a badge and lets the messages pass. */
	private void startGame(int badge) {
		tap(badge);
		// 5000 ms covers the start messages before the thief begins to walk.
		idle(5000);
		watchThief();
	}

	/** Follows the whole path of the phase; the caller checks what the last step shows. */
	private void followPath() {
		// With fase 4 the taps are path[1], path[2] and path[3]; the cop is checked after every
		// tap but the last, because that tap ends the phase.
		int steps = WeldeVan.fase - 1;
		for (int step = 1; step <= steps; step++) {
			int next = activity.store_path[step];
			tap(next);
			if (step < steps) {
				assertEquals(next, cellShowing(R.drawable.cop));
			}
		}
	}

	/** A cell that is neither the cop's nor the next one on the path. */
	private int offPathCell() {
		// The cell after the current index is the one the path expects. Since neither cell can
		// appear twice, the loop returns within three tries.
		int copCell = WeldeVan.posizione, next = activity.store_path[WeldeVan.indice + 1];
		for (int i = 0; ; i++) {
			if (i != copCell && i != next) {
				return i;
			}
		}
	}

	@Test
	public void launchShowsSplashThenGrid() {
		assertTrue(activity.getWindow().hasFeature(android.view.Window.FEATURE_NO_TITLE));
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				activity.getRequestedOrientation());
		ImageView logo = activity.findViewById(R.id.logo);
		assertEquals(R.drawable.keystone, resId(logo.getDrawable()));
		View frame = activity.findViewById(R.id.FrameLayout_logo);
		assertNull(activity.findViewById(R.id.GrigliaMain));
		// At 4900 ms the splash is still up, and the frame's height read then is what
		// altezza_schermo holds once the clock reaches 5000 ms.
		idle(4900);
		assertNull(activity.findViewById(R.id.GrigliaMain));
		int height = frame.getHeight();
		assertTrue(height > 0);
		idle(100);
		assertEquals(height, WeldeVan.altezza_schermo);
		GridView grid = grid();
		assertEquals(WeldeVan.numItemGrid, grid.getChildCount());
		// Each row gets (height - 5 gaps) / 4; at density 1 and height 800 that is (800 - 25) / 4
		// = 193 in integer division.
		int gap = Math.round(5 * activity.getResources().getDisplayMetrics().density);
		for (int i = 0; i < WeldeVan.numItemGrid; i++) {
			assertEquals((height - 5 * gap) / 4, grid.getChildAt(i).getHeight());
		}
	}

	@Test
	public void setupGridShowsPiecesAndOnlyBadgesStartAGame() {
		idle(5000);
		assertSetupGrid();
		// Every cell except the badges at 3, 4, 5 and 7.
		for (int i : new int[] { 0, 1, 2, 6, 8, 9, 10, 11 }) {
			tap(i);
		}
		assertFalse(WeldeVan.gioco_avviato);
		assertEquals(0, ShadowToast.shownToastCount());
		assertSetupGrid();
	}

	@Test
	public void badgeStartsGameWithItsMessages() {
		idle(5000);
		tap(WeldeVan.game_mode_one);
		assertTrue(WeldeVan.gioco_avviato);
		assertEquals(WeldeVan.game_mode_one, WeldeVan.modalitaGioco);
		assertEquals(12, WeldeVan.max_caselle);
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		assertEquals(2, toasts.size());
		assertToast("Follow Harry and catch him.", R.drawable.start1, R.drawable.start2,
				R.drawable.start3, toasts.get(0));
		assertToast("Three lives left", R.drawable.elmetto, R.drawable.elmetto,
				R.drawable.elmetto, toasts.get(1));
		assertEquals(R.raw.avviogioco, jingle());
	}

	@Test
	public void thiefRunsItsPathThenCopIsBack() {
		idle(5000);
		tap(WeldeVan.game_mode_two);
		idle(4000);
		// The clock is 1000 ms short of the end of the messages, so the tap must not cost a life.
		tap(0); // ignored while the messages show
		assertEquals(3, WeldeVan.vite);
		idle(1000);
		// Mode two starts at fase 4, which gives three thief steps.
		assertEquals(4, WeldeVan.fase);
		watchThief();
	}

	@Test
	public void followingThePathEndsThePhase() {
		idle(5000);
		startGame(WeldeVan.game_mode_three);
		// With fase 4, path[3] is the last step.
		int last = activity.store_path[3];
		followPath();
		assertEquals(last, cellShowing(R.drawable.cop));
		assertEquals(R.raw.fase_passata, jingle());
		assertEquals(5, WeldeVan.fase);
		// A passed phase raises fase by one, and the new path starts where the cop stopped.
		assertEquals(last, activity.store_path[0]);
		idle(1000);
		watchThief();
	}

	@Test
	public void wrongCellCostsALifeAndReplaysThePath() {
		idle(5000);
		startGame(WeldeVan.game_mode_one);
		int[] path = activity.store_path.clone();
		// Tapping the cop's own cell is neither a step nor a mistake.
		tap(WeldeVan.posizione); // the cop's own cell
		assertEquals(3, WeldeVan.vite);
		tap(path[1]);
		tap(offPathCell());
		assertEquals(2, WeldeVan.vite);
		assertToast("Two lives left.", R.drawable.elmetto, R.drawable.elmetto,
				R.drawable.elmetto_empty, ShadowToast.getLatestToast());
		assertEquals(R.raw.vitapersa, jingle());
		idle(5000);
		watchThief();
		// After a lost life the same path is replayed, cell for cell.
		assertEquals(path[1], activity.store_path[1]);
		assertEquals(path[3], activity.store_path[3]);
		tap(offPathCell());
		assertToast("One life left.", R.drawable.elmetto, R.drawable.elmetto_empty,
				R.drawable.elmetto_empty, ShadowToast.getLatestToast());
	}

	@Test
	public void everyLevelCanBeWon() {
		idle(5000);
		for (int badge : new int[] { WeldeVan.game_mode_one, WeldeVan.game_mode_two,
				WeldeVan.game_mode_three, WeldeVan.game_mode_four }) {
			if (badge == WeldeVan.game_mode_four) {
				// opened again, as after Back, while max_caselle still holds 12
				activity = Robolectric.buildActivity(WeldeVan.class).setup().get();
			}
			startGame(badge);
			assertEquals(badge == WeldeVan.game_mode_four ? 20 : 12, WeldeVan.max_caselle);
			// Each loop passes one phase; once fase equals max_caselle, the final path ends in the
			// catch instead.
			while (WeldeVan.fase < WeldeVan.max_caselle) {
				followPath();
				assertEquals(activity.store_path[0], cellShowing(R.drawable.cop));
				idle(1000);
				watchThief();
			}
			int copCell = activity.store_path[WeldeVan.fase - 1];
			followPath();
			assertEquals(copCell, cellShowing(R.drawable.preso));
			assertToast("Congratulation! You catched him!", R.drawable.catched1, R.drawable.catched2,
					R.drawable.catched3, ShadowToast.getLatestToast());
			assertEquals(R.raw.catchedharry, jingle());
			idle(5000);
			assertSetupGrid();
		}
	}

	@Test
	public void thirdWrongCellEndsTheGame() {
		idle(5000);
		startGame(WeldeVan.game_mode_one);
		// Two lost lives, each followed by a replay; the third wrong cell ends the game.
		for (int life = 0; life < 2; life++) {
			tap(offPathCell());
			idle(5000);
			watchThief();
		}
		tap(offPathCell());
		assertToast("You didn't catch Harry. Try again.", R.drawable.gameover1, R.drawable.gameover2,
				R.drawable.gameover3, ShadowToast.getLatestToast());
		assertEquals(R.raw.gameover, jingle());
		idle(5000);
		assertSetupGrid();
		// Game over puts posizione and livello back to their starting values.
		assertEquals(11, WeldeVan.posizione);
		assertEquals(0, WeldeVan.livello);
	}

	@Test
	public void fingerSelectsTheCellUnderIt() {
		idle(5000);
		// Before a game starts, the selection follows the finger on down and on move; after a
		// badge starts one, a move no longer selects the cell under it.
		touch(MotionEvent.ACTION_DOWN, 1);
		assertEquals(1, grid().getSelectedItemPosition());
		touch(MotionEvent.ACTION_MOVE, 8);
		assertEquals(8, grid().getSelectedItemPosition());
		touch(MotionEvent.ACTION_UP, 8);
		tap(WeldeVan.game_mode_one);
		touch(MotionEvent.ACTION_MOVE, 10);
		assertTrue(grid().getSelectedItemPosition() != 10);
	}
}
