package app.weldevan.firstrelease;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class WeldeVan extends Activity {
	
	MediaPlayer mp;
	// ogni jingle libera il suo player quando finisce
	final MediaPlayer.OnCompletionListener rilascia_jingle = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer player) { player.release(); }
	};
	//gestione schermi
	final int schermo_presentazione = 0, schermo_main = 1;
	static int schermo_corrente = 0;
	//gestione grafica
	private CustomAdapter adapterForImage;
	static int altStatusBar, altezza_schermo, spaceGridView;
	GridView gridview;
	// gestione modalita di gioco
	static final int game_mode_one = 3, // caselle adiacenti
			game_mode_two = 4, // caselle adiacenti e diagonali
			game_mode_three = 5; // caselle casuali
	static int modalitaGioco;
	//parametri di inizializzazione del gioco
	static final int numItemGrid = 12, // numero di caselle della griglia del gioco
	game_mode_four = game_mode_one + game_mode_two; //ottieni modalita random
	static int pos_prev = 11,
			position_cop = 9,
			posizione = 11, // punto partenza del player
			max_caselle = 20, // limite max di caselle
			volte_timer = max_caselle * 500,
			cop = 0, // identificativi immagini
			thief = 1;
			static int preso = 6;
	
	static int // variabili di controllo fondamentali nella gestione del gioco 
			chi_posiziono = thief, //chi effettivamente posiziona l'immagine?
			vite = 3, //vite a disposizione
			livello = 0, // tentativo d'inseguimento
			fase_iniziale = 4, // valore minimo di partenza
			fase = fase_iniziale, // lunghezza del percorso del thief
			indice = 0; // indice x puntatore a store_path[]
	int[][] caselle, // matrice utilizzata nella modalita 1
			diagonale; // matrice utilizzata nella modalita 2
	int store_path[];
	/* variabili per la gestione del gioco*/
	static boolean schermo_iniziale = true, 
			semaforo_timer = false, // semaforo che blocca interazioni con la
						// griglia del gioco mentre funziona il timer
			gioco_avviato = false,// serve per far partire la view al primo
						// tocco
			refresh_by_thread = false;

	/* 
	 * variabili globali utilizzate anche da altre classi*/
	static Integer[] imageIDs = {
			R.drawable.cop,
			R.drawable.thief,
			R.drawable.level1,
			R.drawable.level2,
			R.drawable.level3,
			R.drawable.level4,
			R.drawable.preso
	};
	
	static Integer[] BackgroundIDs = {
			R.drawable.pavimento_0, //posizione 0
			R.drawable.pavimento_1, //posizione 1
			R.drawable.pavimento_2, //posizione 2
			R.drawable.pavimento_scalasx, //posizione 3
			R.drawable.pavimento, //posizione 4
			R.drawable.pavimento_carrello, //posizione 5
			
			R.drawable.pavimento_bloccointero, //posizione 6
			R.drawable.pavimento_bloccoparzialedx, //posizione 7
			R.drawable.pavimento_scaladx, //posizione 8
			R.drawable.pavimento_scalasx, //posizione 9
			R.drawable.pavimento,         //posizione 10
			R.drawable.pavimento          //posizione 11
	};

	//inizializzazione costruttore
	public WeldeVan() {
		// Sized for the longest chase (20 cells, random mode), since max_caselle is static and
		// may still be 12 from an earlier game when the activity is created again.
		store_path = new int[20]; // memorizza il percorso del thief per essere riutilizzato
		// Row n lists the cells next to cell n horizontally and vertically; -1 pads a row to 4
		// entries.
		caselle = new int[][] { 
		{ 1, 3, 1, -1 }, // 0
		{ 0, 2, 4, -1 }, // 1
		{ 1, 5, -1, -1 }, // 2
		{ 0, 4, 6, -1 }, // 3	
		{ 1, 3, 5, 7 }, // 4
		{ 2, 4, 8, -1 },
		// 6 , 7
		{ 3, 7, -1, -1 },
		{ 4, 6, 8, 10 }, // 7
		{ 5, 7, 11, -1},
		
		// 9 , 10 , 11
		{ 6, 10, -1, -1 },
		{ 7, 9, 11, -1},
		{ 8, 10, -1, -1},
		};

		// Row n lists all neighbours of cell n, diagonals included, padded with -1 to 8 entries.
		diagonale = new int[][] { 
		{ 1, 3, 4, -1, -1, -1, -1, -1 }, // 0
		{ 0, 2, 3, 4, 5, -1, -1, -1 },
		{ 1, 4, 5, -1, -1, -1, -1, -1 },
		{ 0, 1, 4, 6, 7, -1, -1, -1 },
		{ 0, 1, 2, 3, 5, 6, 7, 8 },
		{ 1, 2, 4, 7, 8, -1, -1, -1 },
		// 6 , 7
		{ 3, 4, 7, 9, 10, -1, -1, -1 },
		{ 3, 4, 5, 6, 8, 9, 10, 11 },
		{ 4, 5, 7, 10, 11, -1, -1, -1 },

		// 9 , 10 , 11
		{ 6, 7, 10, -1, -1, -1, -1, -1 },
		{ 6, 7, 8, 9, 11, -1, -1, -1 },
		{ 7, 8, 10, -1, -1, -1, -1, -1 },
			};
		}
		
	// avvio: finestra senza titolo e orientamento verticale
	@Override		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		scegli_schermo(schermo_corrente);
	}

	public void scegli_schermo(int schermo) {
		switch (schermo) {
		case schermo_presentazione:
			setContentView(R.layout.presentazione);
			// The splash shows for 5 s. The screen is measured in onFinish, once the layout has
			// been drawn, because a view's height is still 0 before layout.
			new CountDownTimer(5000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}
				@Override
				public void onFinish() {
					// misura lo schermo e passa alla griglia
					determina_dimensione_schermo();
					scegli_schermo(schermo_main);
				}
			}.start();
			break;
			
		case schermo_main:
			setContentView(R.layout.griglia_main);
			gridview = findViewById(R.id.GrigliaMain);
			spaceGridView = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5, getResources().getDisplayMetrics());
			adapterForImage = new CustomAdapter(this);
			gridview.setAdapter(adapterForImage);

			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
				}
			});
			/*
			 * BEGIN FINGER
			 */
			gridview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// While semaforo_timer is set, a timer is running (thief animation or
						// message delay), and touches on the grid are ignored.
						if (!semaforo_timer) {
							gridview.requestFocusFromTouch(); // forza il focus
							gridview.setFocusable(true); // e riassegnato il focus
							int pos_DOWN = gridview.pointToPosition((int) event.getX(), (int) event.getY());
							gridview.clearFocus();
							gridview.setSelection(pos_DOWN);
						}
						break;
					case MotionEvent.ACTION_UP:
						if (!semaforo_timer) {
							int pos_UP = gridview.pointToPosition((int) event.getX(), (int) event.getY());
							if (!gioco_avviato) {
								if (pos_UP == game_mode_one
										|| pos_UP == game_mode_two
										|| pos_UP == game_mode_three
										|| pos_UP == game_mode_four) {
									store_path[0] = posizione; // memorizza la posizione iniziale
									gioco_avviato = true;
									// getRandomNumber
									Random randomGenerator = new Random();
									// nextInt(6) gives 0..5, and the loop redraws until the result
									// is one of the real modes, 3..5.
									if (pos_UP == game_mode_four) {
										do {
											modalitaGioco = randomGenerator
													.nextInt(game_mode_three + 1);
										} while (modalitaGioco < game_mode_one);
										max_caselle = 20; // allunga i tentativi a disposizione
									} else {
										modalitaGioco = pos_UP;
										max_caselle = 12; //minimun di tentativi
									}
									chi_posiziono = thief;
									gridview.setFocusable(false);
									gridview.clearFocus();
									adapterForImage.notifyDataSetChanged();
									gridview.setAdapter(adapterForImage);
									pre_toast(false, false);
									// This leaves the switch, so the chase checks further down do
									// not run on the same tap that starts the game.
									break; // inserita per evitare che gli eventi
											// successivi vengano eseguiti
								}
							}
							else if (controlla_percorso_inseguimento(pos_UP)) { // il player ha preso la posizione giusta?
								chi_posiziono = cop;
								posizione = pos_UP;
								adapterForImage.notifyDataSetChanged();
								gridview.setAdapter(adapterForImage);
								livello++;
							
								// The game is won when livello reaches max_caselle - 1, e.g. 11
								// correct steps when max_caselle is 12.
								if (livello == max_caselle-1) { // il thief e stato preso
									chi_posiziono = preso;
									pre_toast(false, true);
									adapterForImage.notifyDataSetChanged();
									gridview.setAdapter(adapterForImage);
								}
								else
								{// passa alla fase successiva?
									// A phase ends when all fase - 1 steps of the path have been
									// followed, e.g. 3 steps when fase is 4. The next path is one
									// cell longer.
									if (livello == fase - 1) {
										livello = 0;
										// il nuovo percorso parte dall'ultima posizione raggiunta
										store_path[0] = store_path[fase - 1];
										fase++;
										semaforo_timer = true;
										mp = MediaPlayer.create( getBaseContext(), R.raw.fase_passata);
										mp.setOnCompletionListener(rilascia_jingle);
										mp.start();
										new CountDownTimer(1000, 1000) {
											@Override
											public void onTick( long millisUntilFinished) {}

											@Override
											public void onFinish() {
												chi_posiziono = thief;
												aziona_timer(modalitaGioco, false);
											}
										}.start(); //attivazione nuovo timer
									}
								}
							}
							else
							{//il player ha preso la posizione sbagliata
								// Tapping the cell the cop already stands on does not cost a life.
								if (posizione != pos_UP)
								{
									vite--;//toglie vita
									livello = 0;
									pre_toast(true, false); //chiama il Toast perso vita
								}
							}
							gridview.setFocusable(false);
							gridview.clearFocus();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if(semaforo_timer) break;
						
						int pos = gridview.pointToPosition((int) event.getX(),(int) event.getY());
						if (pos != AdapterView.INVALID_POSITION)
							gridview.setSelection(pos);
						else
							return false;

						break;
					}
					return true;
				}
			});
			break;
		/*
		 * END FINGER
		 */

		default:
			break;
		}
		// This screen is recorded so that pre_toast can rebuild it when a game ends.
		schermo_corrente = schermo;
	}

	/* 
	 * INIZIO CODICE PER L'AUTOMA FINITO (easter egg) */

	void aziona_timer(int mode, boolean ripeti) {
			Random randomGenerator = new Random();
			int rnd;
			if (!ripeti) {
				// store_path[0] is the start cell, so fase - 1 new steps are generated. When
				// ripeti is true, the stored path is replayed unchanged.
				for (int i = 1; i < fase; i++) {
					switch (mode) {
					case game_mode_one:
						do {
							rnd = randomGenerator.nextInt(4);
						} while (caselle[posizione][rnd] == -1
								|| caselle[posizione][rnd] == pos_prev);
						pos_prev = posizione;
						posizione = caselle[posizione][rnd];
						break;

					case game_mode_two:
						do {
							rnd = randomGenerator.nextInt(8);
						} while (diagonale[posizione][rnd] == -1
								|| diagonale[posizione][rnd] == pos_prev);
						pos_prev = posizione;
						posizione = diagonale[posizione][rnd];
						break;

					case game_mode_three:
						do {
							rnd = randomGenerator.nextInt(numItemGrid);
						} while (store_path[i - 1] == rnd || rnd == pos_prev);
						pos_prev = posizione;
						posizione = rnd;
					}
					store_path[i] = posizione;
				}
			}
			indice = 1;
			// There is one 500 ms tick per path cell plus margin, e.g. fase 4 gives 2500 ms.
			int time = ((fase + 1) * 500);
			new CountDownTimer(time, 500) {
				@Override
				public void onTick(long millisUntilFinished) {
		
					// indice starts at 1, so the animation begins with the first step after the
					// start cell.
						if (indice < fase) {
							posizione = store_path[indice++];
							adapterForImage.notifyDataSetChanged();
							gridview.setAdapter(adapterForImage);
						}
				}

				@Override
				public void onFinish() {
					// After the replay, the view returns to the start cell with the cop shown, and
					// touches are accepted again.
					chi_posiziono = cop;
					posizione = store_path[0];
					indice = 0;
					semaforo_timer = false;
					adapterForImage.notifyDataSetChanged();
					gridview.setAdapter(adapterForImage);
				}
			}.start();
	
	}
	
	/* 
	 * FINE CODICE PER L'AUTOMA*/	  
  boolean controlla_percorso_inseguimento(int pos) {
		// A tap counts only if it matches the next stored step after indice. On a match the
		// pointer advances.
		if (pos == store_path[indice + 1]) {
			indice++;
			return true;
		}
		else
			return false;
	}

	/* BEGIN TOAST KEYSTONE KAPIERS */

	void pre_toast(boolean vita_persa, boolean vittoria) {
		// vite == 0 means game over. Otherwise the message is a lost life, the start of a game or
		// a win.
		if (vite != 0) {
			if (vita_persa) {
				if (vite == 2) {
					visualizzaToast(R.drawable.elmetto, R.drawable.elmetto,
							R.drawable.elmetto_empty, true, "Two lives left.",R.raw.vitapersa);
				} else {
					visualizzaToast(R.drawable.elmetto,	R.drawable.elmetto_empty, R.drawable.elmetto_empty,	true, "One life left.",R.raw.vitapersa);
				}
			}
			else
				if(!vittoria)//avvio partita: il player ha 3 vite
				{
				visualizzaToast(R.drawable.start1, R.drawable.start2,
						R.drawable.start3, false,"Follow Harry and catch him.", R.raw.avviogioco);
					visualizzaToast(R.drawable.elmetto, R.drawable.elmetto,
							R.drawable.elmetto, false,"Three lives left",0);
				}
				else //il thief e stato preso
					visualizzaToast(R.drawable.catched1, R.drawable.catched2, R.drawable.catched3, true, "Congratulation! You catched him!", R.raw.catchedharry);
		} else {
			visualizzaToast(R.drawable.gameover1, R.drawable.gameover2,	R.drawable.gameover3, true,	"You didn't catch Harry. Try again.", R.raw.gameover);
		}
		// questo ritardo e stato posto per leggibilita del messaggio
		semaforo_timer = true;
		new CountDownTimer(5000, 5000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
			//se non ci sono piu vite oppure ho vinto la partita termina
				if (vite != 0 && !vittoria) { //partita in corso
					chi_posiziono = thief;
					aziona_timer(modalitaGioco, vita_persa);
				}
				else
				{
					// At the end of a game all state goes back to its starting values, and the
					// setup grid is shown again.
					gioco_avviato = false;
					vite = 3;
					semaforo_timer = false;
					indice = 0;
					pos_prev = 11;

					// posizioni di partenza
					posizione = 11;
					position_cop = 9;
					fase = fase_iniziale;
					livello = 0;
					
					scegli_schermo(schermo_corrente);		
				}
			}
		}.start();
	}
	void visualizzaToast(int img1, int img2, int img3, boolean lunghezza,
			String txt, int jingle) {
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		if (lunghezza)
			toast.setDuration(Toast.LENGTH_LONG);
		else
			toast.setDuration(Toast.LENGTH_SHORT);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.msg_by_toast,
				findViewById(R.id.LayoutToast));
		TextView msg = view.findViewById(R.id.messaggio);
		ImageView img_uno = view.findViewById(R.id.imageView1);
		ImageView img_due = view.findViewById(R.id.imageView2);
		ImageView img_tre = view.findViewById(R.id.imageView3);
		img_uno.setImageResource(img1);
		img_due.setImageResource(img2);
		img_tre.setImageResource(img3);
		msg.setText(txt);
		toast.setView(view);
		toast.show();
		if (jingle!=0)
		{
		mp = MediaPlayer.create(getBaseContext(),jingle);
		mp.setOnCompletionListener(rilascia_jingle);
		mp.start();
		}
	}
	/* END TOAST KEYSTONE KAPIERS */
	public void determina_dimensione_schermo() {
		altezza_schermo = (findViewById(R.id.FrameLayout_logo).getHeight());
	}
}
