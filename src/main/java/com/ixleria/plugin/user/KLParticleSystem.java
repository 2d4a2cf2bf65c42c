package com.ixleria.plugin.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.plattysoft.leonids.ParticleSystem;

public class KLParticleSystem {
	
	
	private Context context;
	private View view;
	private int tag;
	private String filepath;
	
	public int getTag() {
		return tag;
	}

	public View getView() {
		return view;
	}

	public String getFilepath() {
		return filepath;
	}

	public KLParticleSystem(Context context,View view_,int tag_,String filepath_){
		
		this.context = context;
		view = view_;
		tag = tag_;
		filepath = filepath_;
		ParticleSystem ps = new ParticleSystem((Activity) context, 50, R.drawable.credit_particle_star, 1000);
		ps.setScaleRange(0.7f, 1.3f);
		ps.setSpeedRange(0.1f, 0.25f);
		ps.setRotationSpeedRange(90, 180);
		ps.setFadeOut(200, new AccelerateInterpolator());
		ps.emit(view, 8);
	}
	
	
	/******************************************************************************
	 * setup variables
	 ******************************************************************************/

	// duration in seconds of the system
	public float			m_fDuration;
	//  center of gravity mode emitter
	public Point          m_tSourcePosition;
	// Variability of source position
	public Point			m_tPosVar;
	// life in seconds of the particles
	public float			m_fLife;
	// life variance in seconds of the particles
	public float			m_fLifeVar;
	// start angle in degrees of the particles
	public float			m_fAngle;
	// variability of angle
	public float			m_fAngleVar;
	/// start size in pixels of the particles
	public float			m_fStartSize;
	/// size variance in pixels of the particles
	public float			m_fStartSizeVar;
	/// End size in pixels of the particle
	public float			m_fEndSize;
	/// End size variance in pixels of the particle
	public float			m_fEndSizeVar;
	/// start color of the particles
	public int			m_tStartColor;
	/// start color variance values of the particles
	public int			m_tStartColorVar;
	/// end color values of the particles
	public int			m_tEndColor;
	/// end color variance of the particles
	public int			m_tEndColorVar;
	/// initial angle of the particles
	public float			m_fStartSpin;
	/// initial angle variance of the particles
	public float			m_fStartSpinVar;
	/// finale angle of the particles
	public float			m_fEndSpin;
	/// finale angle variance of the particles
	public float			m_fEndSpinVar;
	/// emission of particles per second
	public float			m_fEmissionRate;
	
	/// total particles
	public int			m_uTotalParticles;
	/// particle count
	public int			m_uParticleCount;
	
	/******************************************************************************
	 * structs for Gravity and Radius
	 ******************************************************************************/
	public class Gravity {
		 // Gravity value.
		Point   gravity;
		// speed of each particle
		float  speed;
		// speed variance of each particle
		float  speedVar;
		// tangential acceleration of each particle.
		float  tangentialAccel;
		// tangential acceleration variance of each particle.
		float  tangentialAccelVar;
		// radial acceleration of each particle.
		float  radialAccel;
		// radial acceleration variance of each particle.
		float  radialAccelVar;
		// set the rotation of each particle to its direction
		boolean rotationIsDir;
    };
    
    // radius mode details
    public class Radius {
    	// starting radius of the particles
    	float  startRadius;
    	// ending radius of the particles
    	float endRadius;
    	// Variability of starting radius
    	float  startRadiusVar;
    	// Variability of ending radius
    	float  endRadiusVar;
    	// number of degress to rotate a particle around the source pos per second
    	float rotatePerSecond;
    	// Variance in degrees for rotatePerSecond
    	float              rotatePerSecondVar;
    };

	public void setAutoRemoveOnFinish(boolean autoRemove) {
		// no-op
	}
	
	

}
