/*
 * Fills a six-cell grid of round icon buttons from the public buttons array after the layout has
 * been measured. Cells past the array's length have their button hidden. A tap passes that
 * button's model to the hosting MainActivity's ButtonTapped. The host must also implement
 * OnFragmentInteractionListener, or onAttach throws.
 */
package edu.uci.health.MyUCIHealth1.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import edu.uci.health.MyUCIHealth1.Activities.MainActivity;
import edu.uci.health.MyUCIHealth1.FontAwesome;
import edu.uci.health.MyUCIHealth1.MHConfiguration;
import edu.uci.health.MyUCIHealth1.R;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ButtonFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class ButtonFragment extends Fragment {
	private OnFragmentInteractionListener mListener;

	/**
	 * Must be set before the first draw; if it is still null, reading its length throws inside the
	 * try block, so the exception is only printed and no button is styled.
	 */
	public MHConfiguration.MHButton[] buttons;

	public ButtonFragment() {
		// Required empty public constructor
	}

	/**
	 * Both parameters are ignored and the arguments bundle stays empty.
	 */
	public static ButtonFragment newInstance(String param1, String param2) {
		ButtonFragment fragment = new ButtonFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_button, container, false);
		// Deferred to the pre-draw pass so the grid's measured height and each button's height are
		// known; the listener removes itself first so the work runs only once.
		view.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						view.getViewTreeObserver().removeOnPreDrawListener(this);

						GridLayout grid = view.findViewById(R.id.gridlayout);
						try { // Pad the grid at the bottom when it is taller than half the screen
							DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
							// Screen height in dp, e.g. 1920 px at density 3 is 640 dp, so half of
							// it is 320 dp.
							float dpHeight = ((float) displayMetrics.heightPixels / displayMetrics.density);
							float gridHeight = (float) Math.ceil(dpHeight / 2.0);
							int measuredHeight = grid.getMeasuredHeight();

							double dpGrid = Math.ceil((float) measuredHeight / displayMetrics.density);
							// With that screen, a grid measured at 1200 px is 400 dp, which is
							// over 320, so the bottom padding becomes 1200 − 960 = 240 px.
							if(dpGrid > gridHeight) {
								grid.setPadding(0, 0, 0, measuredHeight - (int)Math.ceil(gridHeight * displayMetrics.density));
							}

							// Icon codes in each model are mapped through
							// FontAwesome.FontAwesomeIcons to glyph text, which only shows
							// correctly with this asset typeface.
							Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Font Awesome 5 Free-Solid-900.otf");
							// Expects the grid's first six children to be ConstraintLayouts, each
							// holding a fabutton and a fatextview.
							for(int i=0;i<6;i++ ) {
								ConstraintLayout button_cell = (ConstraintLayout) grid.getChildAt(i);
								Button button = button_cell.findViewById(R.id.fabutton);
								TextView label = button_cell.findViewById(R.id.fatextview);

								if(buttons.length > i) {
									MHConfiguration.MHButton model = buttons[i];
									GradientDrawable shape = new GradientDrawable();
									shape.setShape(GradientDrawable.OVAL);
									shape.setCornerRadius(button.getHeight() / 2);
									// A color string that cannot be parsed throws here, and the
									// catch below then skips this cell and every cell after it.
									shape.setColor(Color.parseColor(model.bgColor));
									button.setBackground(shape);
									button.setText(FontAwesome.FontAwesomeIcons.get(model.fontAwesomeCode));
									button.setTextColor(Color.WHITE);
									button.setTypeface(typeface);
									button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40.0f);
									// The host activity is cast to MainActivity when the button is
									// tapped.
									button.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											((MainActivity) getActivity()).ButtonTapped(model);
										}
									});

									label.setText(model.title);
									label.setTextColor(Color.WHITE);
									label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
								} else {
									// INVISIBLE keeps the cell's space, so the other cells do not
									// move; the label in that cell is left as the layout defines
									// it.
									button.setVisibility(View.INVISIBLE);
								}
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
						return true;
					}
				});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Forwards to the host only while attached, since onDetach clears the listener.
	 */
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}
}
