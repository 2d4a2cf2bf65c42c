/*
 * Particles are built from the configured ranges and drawn by an overlay view that redraws every
 * animation frame: it adds elapsed milliseconds times the rate to a running fractional count,
 * spawns one particle per whole unit while fewer than maxParticles are alive, and drops each
 * particle once its age reaches timeToLive, fading its alpha through the interpolator over the
 * last fadeOut milliseconds.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the Leonids particle library, which no package registry here serves. It has only the
 * members that KLParticleSystem calls and was written from those calls: emit() lays a view over the
 * activity's content that keeps emitting the drawable from the emitter's centre.
 */
public class ParticleSystem {
	private final Activity activity;
	private final int maxParticles;
	private final Drawable drawable;
	private final long timeToLive;
	private final Random random = new Random();
	private final List<Particle> particles = new ArrayList<Particle>();
	private float minScale = 1, maxScale = 1;
	/** pixels per millisecond */
	private float minSpeed, maxSpeed;
	/** degrees per second */
	private float minRotationSpeed, maxRotationSpeed;
	private long fadeOut;
	private Interpolator fadeOutInterpolator;

	public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
		this.activity = activity;
		this.maxParticles = maxParticles;
		this.drawable = activity.getResources().getDrawable(drawableResId);
		this.timeToLive = timeToLive;
	}

	public void setScaleRange(float min, float max) {
		minScale = min;
		maxScale = max;
	}

	public void setSpeedRange(float min, float max) {
		minSpeed = min;
		maxSpeed = max;
	}

	public void setRotationSpeedRange(float min, float max) {
		minRotationSpeed = min;
		maxRotationSpeed = max;
	}

	public void setFadeOut(long milliseconds, Interpolator interpolator) {
		fadeOut = milliseconds;
		fadeOutInterpolator = interpolator;
	}

	public void emit(View emitter, int particlesPerSecond) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(new Layer(emitter, particlesPerSecond),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private float inRange(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}

	private class Layer extends View {
		private final View emitter;
		private final int particlesPerSecond;
		private long lastFrame = SystemClock.uptimeMillis();
		private float due;

		Layer(View emitter, int particlesPerSecond) {
			super(activity);
			this.emitter = emitter;
			this.particlesPerSecond = particlesPerSecond;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			long now = SystemClock.uptimeMillis();
			due += (now - lastFrame) * particlesPerSecond / 1000f;
			lastFrame = now;
			int[] from = new int[2];
			int[] here = new int[2];
			emitter.getLocationInWindow(from);
			getLocationInWindow(here);
			for (; due >= 1; due--) {
				if (particles.size() < maxParticles) {
					particles.add(new Particle(from[0] - here[0] + emitter.getWidth() / 2f,
							from[1] - here[1] + emitter.getHeight() / 2f, now));
				}
			}
			for (Iterator<Particle> it = particles.iterator(); it.hasNext();) {
				if (!it.next().draw(canvas, now)) {
					it.remove();
				}
			}
			postInvalidateOnAnimation();
		}
	}

	private class Particle {
		private final float x, y, speedX, speedY, scale, rotationSpeed;
		private final long born;

		Particle(float x, float y, long born) {
			this.x = x;
			this.y = y;
			this.born = born;
			double angle = random.nextDouble() * 2 * Math.PI;
			float speed = inRange(minSpeed, maxSpeed);
			speedX = (float) (speed * Math.cos(angle));
			speedY = (float) (speed * Math.sin(angle));
			scale = inRange(minScale, maxScale);
			rotationSpeed = inRange(minRotationSpeed, maxRotationSpeed);
		}

		/** @return false once the particle has lived its time */
		boolean draw(Canvas canvas, long now) {
			long age = now - born;
			long left = timeToLive - age;
			if (left <= 0) {
				return false;
			}
			float alpha = 1;
			if (left < fadeOut) {
				alpha = 1 - fadeOutInterpolator.getInterpolation(1 - left / (float) fadeOut);
			}
			int halfWidth = drawable.getIntrinsicWidth() / 2;
			int halfHeight = drawable.getIntrinsicHeight() / 2;
			canvas.save();
			canvas.translate(x + speedX * age, y + speedY * age);
			canvas.rotate(rotationSpeed * age / 1000f);
			canvas.scale(scale, scale);
			drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
			drawable.setAlpha((int) (255 * alpha));
			drawable.draw(canvas);
			canvas.restore();
			return true;
		}
	}
}
