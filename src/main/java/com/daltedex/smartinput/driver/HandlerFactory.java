/*
 * Supplies the click and touch listeners for the keyboard's candidate bar, composition and menu
 * buttons. Apart from the preview handler, which is built new from the widget manager on each
 * call, each create method returns the same listener instance held in a field of this factory.
 * Listeners read no factory state. Each one acts through the engine singleton by switching surface
 * modes or surfaces, selecting candidates, toggling modes or launching activities.
 */
package com.daltedex.smartinput.driver;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.daltedex.smartinput.TouchPalOptionNew;
import com.daltedex.smartinput.customization.DalteDexProductDownloader;
import com.daltedex.smartinput.customization.IntentManager;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.ui.WidgetManager;
import com.daltedex.utilities.TLog;
import com.daltedex.smartinput.engine.ISurface;

public class HandlerFactory {

	public PreviewHandler createPreviewHandler(WidgetManager wm) {
		return new PreviewHandler(wm.getPreviewWindow(), wm.getPreviewText());
	}

	public View.OnClickListener createAssociateHandler() {
		return mAssociateHandler;
	}

	public View.OnClickListener createSelectCandidateHandler() {
		return mSelectCandidateHandler;
	}

	public View.OnClickListener createInputCompositionHandler() {
		return mInputCompositionHandler;
	}

	public View.OnClickListener createMoreHandler() {
		return mMoreHandler;
	}

	public View.OnClickListener createPredictiveHandler() {
		return mPredictiveHandler;
	}

	public View.OnClickListener createNextLangSubTypeHandler() {
		return mNextLangSubTypeHandler;
	}

	public View.OnClickListener createChangeHandWriteModeHandler() {
		return mChangeHandWriteModeHandler;
	}

	public View.OnTouchListener createKeyFeedbackHandler() {
		return mKeyFeedbackHandler;
	}

	public View.OnClickListener createMenuSearchHandler() {
		return mMenuSearchHandler;
	}

	public View.OnClickListener createMenuEditorHandler() {
		return mMenuEditorHandler;
	}

	public View.OnClickListener createMenuOptionHandler() {
		return mMenuOptionHandler;
	}

	public View.OnClickListener createMenuVoiceInputHandler() {
		return mMenuVoiceInputHandler;
	}

	View.OnClickListener mChangeHandWriteModeHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The change runs later through the view's message queue, after the current click has
			// been dispatched.
			v.post(new Runnable() {

				@Override
				public void run() {
					Engine engine = Engine.getInst();
					// Pending input is cleared before the layout subtype changes.
					engine.clearAllInput();
					// toggle between keyboard subtypes 5 and 4
					int type = engine.getLanguage().getCurrentKeyboard()
							.getSubType() == 5 ? 4
							: 5;
					// Subtype 5 switches to 4, and any other subtype switches to 5.
					engine.changeLayoutSubtype(
							type, 0);
				}
			});
			
		}
	};

	View.OnClickListener mAssociateHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Engine engine = Engine.getInst();
			Object item = v.getTag();
			if (item instanceof ICandidateItem) {
				// In surface mode 3 the engine first returns to mode 1, then shows words
				// associated with the tagged candidate. Views whose tag is not a candidate item
				// are ignored.
				if (engine.getSurfaceMode() == 3)
					engine.changeSurfaceMode(1, null, true);
				engine.showAssociateWord((ICandidateItem) item);
			}
		}
	};

	View.OnClickListener mSelectCandidateHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object item = v.getTag();
			if (item instanceof ICandidateItem) {
				Engine.getInst().selectCandidate((ICandidateItem) item, false);
			}
		}
	};

	View.OnClickListener mInputCompositionHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Commits the composition in order: confirm the input, send it to the client with a
			// zero character, update history, mark input complete, then return to surface mode 1.
			Engine engine = Engine.getInst();
			engine.getInputContext().confirmInput();
			engine.toClient((char) 0, false);
			engine.updateHistory();
			engine.inputComplete(true);
			Engine.getInst().changeSurfaceMode(1, null,
					true);
		}
	};

	View.OnClickListener mMoreHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Engine.getInst().changeSurfaceMode(
					2, null, true);
		}
	};

	View.OnClickListener mPredictiveHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Predictive mode is toggled only when nothing is being composed, and a click during
			// composition does nothing.
			if (!Engine.getInst().getInputContext().hasInput()) {
				Engine.getInst().changePredictiveMode();
			}
		}
	};

	View.OnClickListener mNextLangSubTypeHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Engine engine = Engine.getInst();
			if (!engine.getInputContext().hasInput()) {
				engine.nextSubLanguage();
			}
		}
	};

	View.OnTouchListener mKeyFeedbackHandler = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Feedback plays on the down event only. Returning false leaves the touch unconsumed,
			// so the view still receives its click.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				Engine.getInst().playKeyFeedback();
			return false;
		}
	};

	View.OnClickListener mMenuSearchHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If an activity resolves intent code 4 it is launched in a new task, as Android
			// requires when the starting context is not an activity. If none resolves, the product
			// downloader is started instead.
			Intent intent = IntentManager
					.createIntent(4);
			if (IntentManager.hasActiviyResolver(intent, Engine.getInst()
					.getContext())) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Engine.getInst().getContext().startActivity(intent);
			} else {
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				// The downloader window is typed as a sub-panel attached to the fast candidate
				// frame's window token.
				lp.token = Engine.getInst().getWidgetManager()
						.getFastCandidateFrame().getWindowToken();
				lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
				DalteDexProductDownloader downloader = new DalteDexProductDownloader(
						Engine.getInst().getContext());
				downloader.updateWindowToken(lp);
				downloader.downloadProduct("SmartSearch.apk");
			}
		}
	};

	View.OnClickListener mMenuEditorHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Nothing happens when the editor surface is already showing. The voice input and
			// symbol surfaces are left first, then surface 5 is shown.
			if (Engine.getInst().getCurrentSurface().getType() != ISurface.SURFACE_TYPE_EDITOR) {
				if (Engine.getInst().getCurrentSurface().getType() == ISurface.SURFACE_TYPE_VOICE_INPUT
						|| Engine.getInst().getCurrentSurface().getType() == ISurface.SURFACE_TYPE_SYMBOL)
					Engine.getInst().trySurfaceBack(true);
				Engine.getInst().show(5);
			}
		}
	};

	View.OnClickListener mMenuOptionHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the options activity in a new task from the engine's context.
			Intent i = new Intent();
			i.setClass(Engine.getInst().getContext(), TouchPalOptionNew.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Engine.getInst().getContext().startActivity(i);

		}
	};



	View.OnClickListener mMenuVoiceInputHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
	        TLog.v(TLog.TYPE_SURFACE, "VoiceInput", "Handler: Change to VOICE_INPUT");
			// Nothing happens when voice input is already showing. The symbol and editor surfaces
			// are left first, then surface 8 is shown and voice input started.
			if (Engine.getInst().getCurrentSurface().getType() != ISurface.SURFACE_TYPE_VOICE_INPUT) {       	
				if (Engine.getInst().getCurrentSurface().getType() == ISurface.SURFACE_TYPE_SYMBOL 
						|| Engine.getInst().getCurrentSurface().getType() == ISurface.SURFACE_TYPE_EDITOR)
					Engine.getInst().trySurfaceBack(true);
				Engine.getInst().show(8);
				Engine.getInst().startVoiceInput();
			}
		}
	};
}
