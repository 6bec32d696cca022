/**
 * Paces a simulation against wall-clock time. Each step() advances simulated time by simStep. Once
 * that reaches the next screen deadline, step() moves the deadline on by scrStep, sleeps until
 * real elapsed time minus accumulated slip catches up, and returns true.
 */
public class SimTimer {
	float simTime=0, scrTime=0;
    long startTime = System.currentTimeMillis(), runTime=0;
	long totSleep, totSlip;		// Total time slept, and total overslept
	float simStep, scrStep;

    SimTimer(float simInc, float scrInc) {
		simStep = simInc;		// Increment for each sim step (mS)
		scrStep = scrInc;		// Increment for each update (mS)
		totSleep = 0;
		totSlip = 0;
	}

	float getSimTime() {return simTime;}
	long getRunTime() {return runTime;}
	float getRunPercent() { 
		float ret = 100.0f*totSleep;
		return ret / runTime;
	}
    long getRealRunTime() {
      runTime = System.currentTimeMillis()-startTime;
      return runTime;
    }

	boolean step() {
		simTime += simStep;
		if (simTime >= scrTime) {
			scrTime += scrStep;
			long t0 = getRealRunTime();
			long	tt = t0 - totSlip;
			// It sleeps only when ahead of schedule; when behind, it returns true at once.
			if (scrTime > tt) {
				long st = (long)scrTime - tt;
				try {
				    Thread.sleep(st);

				} catch (InterruptedException e) { };
				long t1 = getRealRunTime();
				totSleep += (t1-totSlip) - tt;
				// If the sleep overran past the following deadline, the excess is added to
				// totSlip, so later deadlines shift instead of being rushed to catch up.
				if ((t1-totSlip) > scrTime + scrStep) {
					long slip = (t1-totSlip) - (long)scrTime;
					System.out.println("Overslept, slipping by "+slip);
					totSlip += slip;
				}

			}
			return true;
		}
		return false;
	}
	
	public static void main(String [] args) {
		// With 10 ms sim steps and 40 ms screen steps, step 1 and then every fourth step report
		// UPDATE.
		float simInc = 10;
		float scrInc = 40;
		SimTimer st = new SimTimer(simInc, scrInc);
		for (int i = 0; i<200; i++) { 
			if (st.step()) {
				System.out.println("UPDATE:"+st.getSimTime()+"	"+st.getRunTime());
			} else {
				System.out.println("      :"+st.getSimTime()+"	"+st.getRunTime());
			}
		}

	}
}
