/*
 * Drives a mountain wallpaper scene through dawn, day, dusk and night looks by tinting its layers.
 * Preferences supply the period start times, which periods are enabled, a forced theme and whether
 * the front layers show. onSurfaceChanged reads the clock, picks a period and calls setTargets,
 * which sets tint targets for five colour groups and starts the layer crossfades. Each drawFrame
 * then eases the five groups toward their targets through updateAnimation and pushes them to the
 * layers in applyPositions, stopping once every group is within 0.001. initGl must replace the
 * base scene's layers first, since later methods cast them to StarLayer, MoonLayer and
 * CrossfadeLayer.
 */
package com.dalsaren.livecinemagraph.gnmountainsfull;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsaren.livecinemagraph.wallpaper.layer.HorizontalAlign;
import com.dalsaren.livecinemagraph.wallpaper.layer.VerticalAlign;

import java.util.Calendar;

import javax.microedition.khronos.opengles.GL10;

public class MountainScene extends MountainsScene
{
	/**
	 * Five tint groups, each holding a current RGB offset and an RGB target: group one (no digit)
	 * plus groups 2 to 5. updateAnimation moves each offset toward its target, and applyPositions
	 * maps each group onto a set of layers.
	 */
	private float offsetX;
	private float targetX;

	private float offsetY;
	private float targetY;

	private float offsetZ;
	private float targetZ;

	private float offset2X;	
	private float target2X;
	
	private float offset2Y;	
	private float target2Y;
	
	private float offset2Z;	
	private float target2Z;

	private float offset3X;	
	private float target3X;
	
	private float offset3Y;	
	private float target3Y;
	
	private float offset3Z;	
	private float target3Z;

	private float offset4X;	
	private float target4X;
	
	private float offset4Y;	
	private float target4Y;
	
	private float offset4Z;	
	private float target4Z;
	
	private float offset5X;	
	private float target5X;
	
	private float offset5Y;	
	private float target5Y;
	
	private float offset5Z;	
	private float target5Z;
	
	/**
	 * True once every group was within 0.001 of its target on the last step. drawFrame skips all
	 * easing work while it holds, and setTargets clears it.
	 */
	private boolean settled;
	private boolean instant;
	
	/**
	 * Fraction of the remaining gap covered per frame, set to 0.05 times fpsScale by setTargets.
	 * It is also passed on as the fade speed of the crossfading layers.
	 */
	private float easing;
	
	/**
	 * 0 picks the period from the clock, and 1 to 4 force dawn, day, dusk or night. Any other
	 * value reaches the daylight fallback in onSurfaceChanged.
	 */
	private long themeSelect;
	/**
	 * Period bounds in milliseconds since midnight. The starts come from preferences, and
	 * computeEnds derives the ends.
	 */
	private long dawnStart;
	private long dawnEnd;
	private long dayStart;
	private long dayEnd;
	private long duskStart;
	private long duskEnd;
	private long nightStart;
	private long nightEnd;
	private boolean dawnEnabled;
	private boolean dayEnabled;
	private boolean duskEnabled;
	private boolean nightEnabled;
	
	private boolean blurredVisibility;
	
	public MountainScene(Context context)
	{
		super(context);
	}

	// "HH:mm" -> milliseconds since midnight
	private long parseTime(String timeStr)
	{
		// Splits at the first colon, so "05:30" gives 5 × 3,600,000 + 30 × 60,000 = 19,800,000. A
		// string without a colon makes substring throw, and non-digits make parseLong throw
		// NumberFormatException. Results are always whole minutes.
		int i = timeStr.indexOf(":");
		
		long h = Long.parseLong(timeStr.substring(0, i));
		long m = Long.parseLong(timeStr.substring(i + 1, timeStr.length()));
		
		return h * 3600000L + m * 60000L;
	}

	/**
	 * Sets new targets and restarts easing. Group one takes the colour as given. With instant,
	 * every other group copies it; otherwise each group gets fixed per-channel fractions, so (1,
	 * 1, 1) yields group 2 = (0.2, 0.1, 0.25) up to group 5 = (0.8, 0.8, 0.9). Offsets are not
	 * reset here, so even an instant change is still eased frame by frame.
	 */
	private void setTargets(float red, float green, float blue, boolean instant)
	{
		this.targetX = red;
		this.targetY = green;
		this.targetZ = blue;
		this.instant = instant;
		settled = false;
		// Multiplied by fpsScale, the same factor initGl applies to the moon speed.
		easing = 0.05f * fpsScale;
		
		if (instant)
		{
			target5X = targetX;
			target4X = targetX;
			target3X = targetX;
			target2X = targetX;
			
			target5Y = targetY;
			target4Y = targetY;
			target3Y = targetY;
			target2Y = targetY;
			
			target5Z = targetZ;
			target4Z = targetZ;
			target3Z = targetZ;
			target2Z = targetZ;
		}
		else
		{
			target2X = 0.2f * targetX;
			target2Y = 0.1f * targetY;
			target2Z = 0.25f * targetZ;
			
			target3X = 0.35f * targetX;
			target3Y = 0.15f * targetY;
			target3Z = 0.42f * targetZ;
			
			target4X = 0.50f * targetX;
			target4Y = 0.55f * targetY;
			target4Z = 0.65f * targetZ;
			
			target5X = 0.80f * targetX;
			target5Y = 0.80f * targetY;
			target5Z = 0.90f * targetZ;
		}
		
		// Called after easing is recomputed, because applyStateToLayers hands that value to the
		// layers as their fade speed.
		applyStateToLayers(instant);	
	}

	/**
	 * Uses the half-open range [start, end). When start is not below end, the range wraps past
	 * midnight: 20:00 to 05:00 matches 02:00 because 7,200,000 < 18,000,000. Equal bounds match
	 * every time of day.
	 */
	private boolean isInRange(long now, long start, long end)
	{
		boolean inRange;
		
		if (start < end)
		{
			inRange = (now >= start) && (now < end);
		}
		else
		{
			// range wraps past midnight
			inRange = (now >= start) || (now < end);
		}
		
		return inRange;
	}
	
	/**
	 * Hands the easing to the star layer, every mountain layer and front layer 0, then triggers
	 * their fade or switch. The casts rely on initGl having put StarLayer and CrossfadeLayer
	 * objects in these slots.
	 */
	private void applyStateToLayers(boolean instant)
	{
		((StarLayer)backLayers[0]).setFadeSpeed(easing);
		((StarLayer)backLayers[0]).fadeTo(instant);
		
		for (int i = 0; i < mountains1.length; i++)
		{
			((CrossfadeLayer)mountains1[i]).setFadeSpeed(easing);
			((CrossfadeLayer)mountains1[i]).switchTo(instant);
		}
		
		for (int i = 0; i < mountains2.length; i++)
		{
			((CrossfadeLayer)mountains2[i]).setFadeSpeed(easing);
			((CrossfadeLayer)mountains2[i]).switchTo(instant);
		}
		
		((CrossfadeLayer)frontLayers[0]).setFadeSpeed(easing);
		((CrossfadeLayer)frontLayers[0]).switchTo(instant);
	}

	/**
	 * Shows all front layers at full alpha or hides them completely, with nothing in between.
	 */
	private void setFrontAlpha(boolean blurredVisibility)
	{
		float alpha = 0f;
		
		if (blurredVisibility)
		{
			alpha = 1f;
		}
		
		for (int i = 0; i < frontLayers.length; i++)
		{
			frontLayers[i].setAlpha(alpha);
		}
	}

	// each enabled period lasts until the next enabled one starts
	private void computeEnds()
	{
		// Default end is start − 1, the value kept by a period with no other enabled period.
		// Starts and the current time are whole minutes, so the current time never equals start −
		// 1, and a lone enabled period covers the whole day in isInRange. Otherwise each enabled
		// period ends where the next enabled one starts, in the cyclic order dawn, day, dusk,
		// night; for example, with day disabled, dawn ends at duskStart.
		dawnEnd = dawnStart - 1L;
		dayEnd = dayStart - 1L;
		duskEnd = duskStart - 1L;
		nightEnd = nightStart - 1L;
		
		if (dawnEnabled)
		{
			if (dayEnabled)
			{
				dawnEnd = dayStart;
			}
			else if (duskEnabled)
			{
				dawnEnd = duskStart;
			}
			else if (nightEnabled)
			{
				dawnEnd = nightStart;
			}
		}
		
		if (dayEnabled)
		{
			if (duskEnabled)
			{
				dayEnd = duskStart;
			}
			else if (nightEnabled)
			{
				dayEnd = nightStart;
			}
			else if (dawnEnabled)
			{
				dayEnd = dawnStart;
			}
		}
		
		if (duskEnabled)
		{
			if (nightEnabled)
			{
				duskEnd = nightStart;
			}
			else if (dawnEnabled)
			{
				duskEnd = dawnStart;
			}
			else if (dayEnabled)
			{
				duskEnd = dayStart;
			}
		}

		if (nightEnabled)
		{
			if (dawnEnabled)
			{
				nightEnd = dawnStart;
			}
			else if (dayEnabled)
			{
				nightEnd = dayStart;
			}
			else if (duskEnabled)
			{
				nightEnd = duskStart;
			}
		}
	}
	
	// eases every tint group a step towards its target
	private void updateAnimation()
	{
		// Starts as settled, and any group whose gap on some channel exceeded 0.001 before this
		// step clears it. Each step covers easing of the gap, so with easing 0.05 a gap of 1
		// shrinks by 0.95 per frame and falls below 0.001 after about 135 frames.
		settled = true;
		
		{
			float dx = targetX - offsetX;
			float dy = targetY - offsetY;
			float dz = targetZ - offsetZ;
			
			offsetX = offsetX + easing * dx;
			offsetY = offsetY + easing * dy;
			offsetZ = offsetZ + easing * dz;
			
			if ((Math.abs(dx) > 0.001f) || (Math.abs(dy) > 0.001f) || (Math.abs(dz) > 0.001f))
			{
				settled = false;
			}
		}

		{
			float dx = target2X - offset2X;
			float dy = target2Y - offset2Y;
			float dz = target2Z - offset2Z;
			
			offset2X = offset2X + easing * dx;
			offset2Y = offset2Y + easing * dy;
			offset2Z = offset2Z + easing * dz;
			
			if ((Math.abs(dx) > 0.001f) || (Math.abs(dy) > 0.001f) || (Math.abs(dz) > 0.001f))
			{
				settled = false;
			}
		}
		
		{
			float dx = target3X - offset3X;
			float dy = target3Y - offset3Y;
			float dz = target3Z - offset3Z;
			
			offset3X = offset3X + easing * dx;
			offset3Y = offset3Y + easing * dy;
			offset3Z = offset3Z + easing * dz;
			
			if ((Math.abs(dx) > 0.001f) || (Math.abs(dy) > 0.001f) || (Math.abs(dz) > 0.001f))
			{
				settled = false;
			}
		}

		{
			float dx = target4X - offset4X;
			float dy = target4Y - offset4Y;
			float dz = target4Z - offset4Z;
			
			offset4X = offset4X + easing * dx;
			offset4Y = offset4Y + easing * dy;
			offset4Z = offset4Z + easing * dz;
			
			if ((Math.abs(dx) > 0.001f) || (Math.abs(dy) > 0.001f) || (Math.abs(dz) > 0.001f))
			{
				settled = false;
			}
		}
		
		{
			float dx = target5X - offset5X;
			float dy = target5Y - offset5Y;
			float dz = target5Z - offset5Z;
			
			offset5X = offset5X + easing * dx;
			offset5Y = offset5Y + easing * dy;
			offset5Z = offset5Z + easing * dz;
			
			if ((Math.abs(dx) > 0.001f) || (Math.abs(dy) > 0.001f) || (Math.abs(dz) > 0.001f))
			{
				settled = false;
			}
		}
		
		// Tints are pushed on every step, including the last one that marks the scene settled.
		applyPositions();
	}

	/**
	 * Group one tints back slot 1, the mountains, the boat lanes, the front layers and the clouds.
	 * Group 2 tints back slots 2 and 3, group 3 the stars, group 4 the river and the lanes' water,
	 * and group 5 both hill rows. Under the night targets these groups therefore settle at
	 * different fractions of full tint, while group one reaches 1.
	 */
	private void applyPositions()
	{
		backLayers[0].setTint(offset3X, offset3Y, offset3Z);
		
		backLayers[1].setTint(offsetX, offsetY, offsetZ);		
		backLayers[2].setTint(offset2X, offset2Y, offset2Z);
		backLayers[3].setTint(offset2X, offset2Y, offset2Z);		
		
		for (int i = 0; i < mountains1.length; i++)
		{
			mountains1[i].setTint(offsetX, offsetY, offsetZ);
		}
		
		for (int i = 0; i < mountains2.length; i++)
		{
			mountains2[i].setTint(offsetX, offsetY, offsetZ);
		}
		
		river.setTint(offset4X, offset4Y, offset4Z);
		
		for (int i = 0; i < hills1.length; i++)
		{
			hills1[i].setTint(offset5X, offset5Y, offset5Z);
		}
		
		for (int i = 0; i < hills2.length; i++)
		{
			hills2[i].setTint(offset5X, offset5Y, offset5Z);
		}
		
		boatLane1.setTint(offsetX, offsetY, offsetZ);
		boatLane1.setWaterTint(offset4X, offset4Y, offset4Z);
		
		boatLane2.setTint(offsetX, offsetY, offsetZ);
		boatLane2.setWaterTint(offset4X, offset4Y, offset4Z);
		
		boatLane3.setTint(offsetX, offsetY, offsetZ);
		boatLane3.setWaterTint(offset4X, offset4Y, offset4Z);
		
		for (int i = 0; i < frontLayers.length; i++)
		{
			frontLayers[i].setTint(offsetX, offsetY, offsetZ);
		}
		
		for (int i = 0; i < clouds.length; i++)
		{
			clouds[i].setTint(offsetX, offsetY, offsetZ);
		}
	}

	/**
	 * Runs applyPreference for each key this scene reads, after the base class loads its own.
	 * Period ends are not computed here but in onSurfaceChanged.
	 */
	@Override
	public void loadPreferences(SharedPreferences prefs)
	{
		super.loadPreferences(prefs);

		applyPreference(prefs, "blurred_visibility");
		applyPreference(prefs, "theme_select");
		applyPreference(prefs, "dawn_time");
		applyPreference(prefs, "day_time");
		applyPreference(prefs, "dusk_time");
		applyPreference(prefs, "night_time");
		applyPreference(prefs, "dawn_enabled");
		applyPreference(prefs, "day_enabled");
		applyPreference(prefs, "dusk_enabled");
		applyPreference(prefs, "night_enabled");
	}

	/**
	 * Every key goes to the base class first. The theme is stored as a string and parsed with
	 * Integer.parseInt, so a non-numeric value throws. Time keys go through parseTime and default
	 * to 05:00, 09:00, 18:00 and 20:00, and each enabled flag defaults to true.
	 */
	@Override
	public void applyPreference(SharedPreferences prefs, String key)
	{
		super.applyPreference(prefs, key);
		
		if (key.equals("blurred_visibility"))
		{
			blurredVisibility = prefs.getBoolean(key, true);
		}
		else if (key.equals("theme_select"))
		{
			themeSelect = Integer.parseInt(prefs.getString(key, "0"));
		}
		else if (key.equals("dawn_time"))
		{
			dawnStart = parseTime(prefs.getString(key, "05:00"));
		}
		else if (key.equals("day_time"))
		{
			dayStart = parseTime(prefs.getString(key, "09:00"));
		}
		else if (key.equals("dusk_time"))
		{
			duskStart = parseTime(prefs.getString(key, "18:00"));
		}
		else if (key.equals("night_time"))
		{
			nightStart = parseTime(prefs.getString(key, "20:00"));
		}
		
		if (key.equals("dawn_enabled"))
		{
			dawnEnabled = prefs.getBoolean(key, true);
		}
		if (key.equals("day_enabled"))
		{
			dayEnabled = prefs.getBoolean(key, true);
		}
		if (key.equals("dusk_enabled"))
		{
			duskEnabled = prefs.getBoolean(key, true);
		}
		if (key.equals("night_enabled"))
		{
			nightEnabled = prefs.getBoolean(key, true);
		}
	}
	
	/**
	 * Replaces base-scene slots with objects built around the old layer: a StarLayer in back slot
	 * 0, a MoonLayer in slot 1, and a CrossfadeLayer for every mountain slot and front slot 0. The
	 * texture calls index 0 to 3, so each mountain array needs at least four entries, and
	 * mountains2[3] reuses the n_mt_3 texture. Four boats are added: one on lane 1, two on lane 2
	 * and one on lane 3.
	 */
	@Override
	protected void initGl(GL10 gl)
	{
		super.initGl(gl);
	
		StarLayer stars = new StarLayer(backLayers[0]);
		stars.loadTexture(gl, context, R.drawable.stars);
		stars.setHorizontalAlign(HorizontalAlign.ALIGN_LEFT);
		stars.setVerticalAlign(VerticalAlign.ALIGN_TOP);
		stars.setScale(1.0f);
		stars.setDepth(0.35f);
		
		backLayers[0] = stars;
		
		
		MoonLayer moon = new MoonLayer(backLayers[1]);
		backLayers[1] = moon;
		backLayers[1].loadTexture(gl, context, R.drawable.moon);
		backLayers[1].setDepth(0.35f);
		moon.setScale(1.0f);
		// Moon speed scales with fpsScale, as easing does.
		moon.setSpeed(2.5f * fpsScale);
		
		for (int i = 0; i < mountains1.length; i++)
		{
			mountains1[i] = new CrossfadeLayer(mountains1[i]);
			mountains1[i].setRandomRange(-0.0003f, 0f, 0f, 0f);
			mountains1[i].setDepth(0.4f);
		}
		
		mountains1[0].loadTexture(gl, context, R.drawable.n_mt_1);
		mountains1[1].loadTexture(gl, context, R.drawable.n_mt_2);
		mountains1[2].loadTexture(gl, context, R.drawable.n_mt_3);
		mountains1[3].loadTexture(gl, context, R.drawable.n_mt_4);
		
		for (int i = 0; i < mountains2.length; i++)
		{
			mountains2[i] = new CrossfadeLayer(mountains2[i]);
			mountains2[i].setRandomRange(-0.0003f, 0f, 0f, 0f);
			mountains2[i].setDepth(0.45f);
		}

		mountains2[0].loadTexture(gl, context, R.drawable.n_mt_5);
		mountains2[1].loadTexture(gl, context, R.drawable.n_mt_6);
		mountains2[2].loadTexture(gl, context, R.drawable.n_mt_7);
		mountains2[3].loadTexture(gl, context, R.drawable.n_mt_3);			

		frontLayers[0] = new CrossfadeLayer(frontLayers[0]);
		frontLayers[0].loadTexture(gl, context, R.drawable.n_mt_front);
		frontLayers[0].setDepth(0.95f);
		frontLayers[0].setRandomRange(-0.001f, 0f, -0.001f, 0f);
		
		{
			BoatLayer boat1 = new BoatLayer(waves2, 5);
			boat1.loadTexture(gl, context, R.drawable.boat_6);
			boat1.setRandomRange(0.0002f, 0f, 0.0001f, 0f);
			boatLane1.addBoat(boat1);
			
			BoatLayer boat2 = new BoatLayer(waves2, 5);
			boat2.loadTexture(gl, context, R.drawable.boat_8);
			boat2.setRandomRange(0.0002f, 0f, 0.0001f, 0f);
			boatLane2.addBoat(boat2);
			
			BoatLayer boat3 = new BoatLayer(waves1, 0);
			boat3.loadTexture(gl, context, R.drawable.boat_5);
			boat3.setRandomRange(0.001f, 0f, 0.001f, 0f);
			boatLane2.addBoat(boat3);
	
			BoatLayer boat4 = new BoatLayer(waves1, 0);
			boat4.loadTexture(gl, context, R.drawable.boat_4);
			boat4.setDepth(0.85f);
			boat4.setRandomRange(-0.0005f, 0f, -0.001f, 0f);
			boatLane3.addBoat(boat4);
		}
	}

	/**
	 * Clears the delegates of the layers initGl built. Any exception, for example a failed cast
	 * when those slots were never replaced, is dropped so super.release still runs.
	 */
	@Override
	public void release()
	{
		try
		{
			((StarLayer)backLayers[0]).clearDelegate();
			((MoonLayer)backLayers[1]).clearDelegate();
			
			for (int i = 0; i < mountains1.length; i++)
			{
				((CrossfadeLayer)mountains1[i]).clearDelegate();
			}
	
			for (int i = 0; i < mountains2.length; i++)
			{
				((CrossfadeLayer)mountains2[i]).clearDelegate();
			}
	
			((CrossfadeLayer)frontLayers[0]).clearDelegate();		
		}
		catch (Exception t)
		{
			//ignore
		}
		
		super.release();
	}
	
	/**
	 * Easing runs only while unsettled, so a settled scene draws with no tint updates until
	 * setTargets clears the flag.
	 */
	@Override
	protected void drawFrame(GL10 gl)
	{
		if (!settled)
		{
			updateAnimation();
		}

		super.drawFrame(gl);
    }
	
	/**
	 * Reapplies front visibility, then chooses the period. A forced theme of 1 to 4 wins outright.
	 * With 0, the checks run in the order dawn, day, dusk, night, and the first enabled period
	 * containing the current minute wins.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		super.onSurfaceChanged(gl, w, h);
		
		setFrontAlpha(blurredVisibility);
		
		{
			Calendar now = Calendar.getInstance();
			
			long hours = now.get(Calendar.HOUR_OF_DAY);
			long minutes = now.get(Calendar.MINUTE);
			// Seconds are dropped, leaving whole minutes like parseTime, so 21:30 gives
			// 77,400,000.
			long currentTime = hours * 3600000 + minutes * 60000;
			
			// Ends must be recomputed before the range checks because they depend on the current
			// starts and flags.
			computeEnds();
			
			// With the default times and all periods enabled, 21:30 misses dawn [05:00, 09:00),
			// day and dusk, and falls in night, which runs from 20:00 and wraps to 05:00.
			if ((themeSelect == 1L) ||  (dawnEnabled && (themeSelect == 0L) && isInRange(currentTime, dawnStart, dawnEnd)))
			{
				boatLane1.setState(0);
				boatLane2.setState(1);
				boatLane3.setState(1);
				((MoonLayer)backLayers[1]).setPhase(true, false);
				setTargets(0.75f, 0.75f, 0.65f, true);
			}
			else if ((themeSelect == 2L) ||  (dayEnabled && (themeSelect == 0L) && isInRange(currentTime, dayStart, dayEnd)))
			{
				boatLane1.setState(0);
				boatLane2.setState(0);
				boatLane3.setState(0);
				((MoonLayer)backLayers[1]).setPhase(true, true);
				setTargets(1.0f, 1.0f, 1.0f, true);
			}
			else if ((themeSelect == 3L) ||  (duskEnabled && (themeSelect == 0L) && isInRange(currentTime, duskStart, duskEnd)))
			{
				boatLane1.setState(1);
				boatLane2.setState(0);
				boatLane3.setState(1);
				((MoonLayer)backLayers[1]).setPhase(true, false);
				setTargets(0.55f, 0.55f, 0.9f, true);
			}
			else if ((themeSelect == 4L) ||  (nightEnabled && (themeSelect == 0L) && isInRange(currentTime, nightStart, nightEnd)))
			{
				boatLane1.setState(1);
				boatLane2.setState(2);
				boatLane3.setState(1);
				((MoonLayer)backLayers[1]).setPhase(false, true);
				// Only night passes instant as false, so only night spreads distinct fractions
				// across the five groups.
				setTargets(1.0f, 1.0f, 1.0f, false);
			}
			else
			{
				// Same look as the day branch, reached by any other theme value or by a time in no
				// enabled period.
				boatLane1.setState(0);
				boatLane2.setState(0);
				boatLane3.setState(0);
				((MoonLayer)backLayers[1]).setPhase(true, true);
				setTargets(1.0f, 1.0f, 1.0f, true);
			}
		}
	}
}
