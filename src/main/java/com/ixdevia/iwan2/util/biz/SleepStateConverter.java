/*
 * Labels heart-rate samples with one of four states by fuzzy c-means clustering with fuzzifier 2.
 * converter drops the first and last sample, starts from random memberships and alternates center
 * and membership updates until the objective changes by at most Distance or 100 rounds pass, then
 * assigns each sample its strongest cluster. Clusters are ranked by center, highest first, and a
 * sample's label is its cluster's rank; main prints labels 0 to 3 as awake, dreaming, light and
 * deep. Results can vary between runs because the start memberships come from an unseeded Random.
 */
package com.ixdevia.iwan2.util.biz;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// 用来将心率数据转换成 Rem s1,s2,s3相关的数据
public class SleepStateConverter {
	/**
	 * Prints the fixed series and then one state name per label, two fewer than the samples.
	 */
	public static void main(String[] arg) {
		float[] xHeart = {90,95,80,70,65,60,70,62,63,55,50,60,61,54,56,70,80,85,82,81,75,77,65,60,55,54,52,49,48,47,49,51,52,55,47,53,65,68,72,77,85,76,77,72,78,60,55,58,57,59,70,71,73,69,68,66,80,82,77,78,};
		for (float v : xHeart)
			System.out.print(v + "	");
		System.out.println();
		System.out.println("------------------------------------------------");
		List<Integer> l = converter(xHeart);

		System.out.print("	");
		String stateStr = null;
		for (int state : l) {
			switch (state) {
			case 0:
				stateStr = "觉醒";
				break;
			case 1:
				stateStr = "做梦";
				break;
			case 2:
				stateStr = "浅睡眠";
				break;
			case 3:
				stateStr = "深睡眠";
				break;
			}
			System.out.print(stateStr + "	");
		}
	}

	// 产生随机数 模拟心率数据
	public static float[] randArray(int count) {
		float[] tmpAry = new float[count];
		Random r = new Random();
		for (int i = 0; i < tmpAry.length; i++) {
			// Each value is 80 plus or minus up to 19, so it lies in 61 to 99.
			int t = (r.nextBoolean()) ? r.nextInt(20) : -r.nextInt(20);
			t += 80;
			tmpAry[i] = t;
		}
		return tmpAry;
	}

	public static List<Integer> converter(float[] heartRates) {
		int Number;// 样本容量
		int Class = 4;// 分类数
		int Rank = 2;// r大于1；
		float Distance = (float) 0.00001;// 目标函数变化小于distance时停止聚类
		float J1 = (float) 1.1;
		float J2 = (float) 10.9;
		// With two samples the result is empty; with fewer, Number is negative and the matrix
		// allocation throws NegativeArraySizeException.
		Number = heartRates.length - 2;
		ArrayList<Float> xHeart = new ArrayList<Float>();
		for (int j = 1; j < heartRates.length - 1; j++) {
			xHeart.add(heartRates[j]);
		}
		// 隶属度矩阵
		float[][] buddyList = (float[][]) Array.newInstance(float.class, Class, Number);
		Random r = new Random(); // 随机种子
		int count = 0;
		float[] countfloat = new float[Number];
		float[] temcont = new float[Number];
		ArrayList<Float> cHeart = new ArrayList<Float>();
		for (int j = 0; j < Number; j++) {
			countfloat[j] = 0;
			temcont[j] = 0;
		}
		for (int j = 0; j < Class; j++) {
			for (int j2 = 0; j2 < Number; j2++) {
				// Memberships start in 0 to 0.099 and are then divided by their column sum, so
				// each sample's four memberships add to 1.
				buddyList[j][j2] = r.nextInt(100) * 0.001f;
				countfloat[j2] = buddyList[j][j2] + countfloat[j2];
			}
		}
		for (int j = 0; j < Class; j++) {
			for (int j2 = 0; j2 < Number; j2++) {
				buddyList[j][j2] = buddyList[j][j2] / countfloat[j2];
				temcont[j2] = buddyList[j][j2] + temcont[j2];
			}
		}
		for (int j = 0; j < Class; j++) {
			cHeart.add((float) 0);
		}
		while (Math.abs(J2 - J1) > Distance && count < 100) {
			count++;
			for (int i = 0; i < Class; i++) {
				float c1 = 0, c2 = 0;
				// Center i is the mean of the samples weighted by membership squared; a NaN
				// result, from all-zero weights, keeps the previous center.
				for (int j = 0; j < Number; j++) {
					float zz = 1;
					for (int z = 0; z < Rank; z++) {
						zz = zz * buddyList[i][j];
					}
					c1 = c1 + zz;
					c2 = c2 + xHeart.get(j) * zz;
				}
				cHeart.set(i, Float.isNaN(c2 / c1) ? cHeart.get(i) : c2 / c1);
			}
			for (int i = 0; i < Class; i++) {
				for (int j = 0; j < Number; j++) {
					float z1, z2 = 0;
					float f = xHeart.get(j) - cHeart.get(i);
					// Membership is 1/d² to this center over the sum of 1/d² to all centers; a
					// sample equal to a center gives infinity over infinity, NaN, replaced by 1.
					z1 = 1 / ((xHeart.get(j) - cHeart.get(i))
							* f);

					for (int z = 0; z < Class; z++) {
						float f1 = xHeart.get(j) - cHeart.get(z);
						z2 = z2 + (1 / ((xHeart.get(j) - cHeart
								.get(z)) * f1));
					}
					buddyList[i][j] = Float.isNaN(z1 / z2) ? 1 : z1 / z2;
				}
			}
			// Objective: sum of membership squared times squared distance, compared with the
			// previous round's value.
			float c1 = 0, c2 = 0;
			for (int i = 0; i < Class; i++) {
				for (int j = 0; j < Number; j++) {
					float zz = 1;
					for (int z = 0; z < Rank; z++) {
						zz = zz * buddyList[i][j];
					}
					c1 = c1 + zz;
					float f = zz * (xHeart.get(j) - cHeart.get(i));
					c2 = c2
							+ ((xHeart.get(j) - cHeart.get(i)) * f);

				}
			}
			J1 = J2;
			J2 = c2;
		}
		// 逆模糊化
		ArrayList<Integer> rHeart = new ArrayList<Integer>();
		for (int i = 0; i < Number; i++) {
			// Ties keep the lower cluster index.
			float indexmax = buddyList[0][i];
			int index = 0;
			for (int j = 1; j < Class; j++) {
				if (buddyList[j][i] > indexmax) {
					indexmax = buddyList[j][i];
					index = j;
				}
			}
			rHeart.add(index);
		}

		int iCount = cHeart.size();
		ArrayList<Integer> sortcHeart = new ArrayList<Integer>();
		ArrayList<Integer> temp = new ArrayList<Integer>();
		// 循环初始化temp数组
		for (int i = 0; i < iCount; i++) {
			temp.add(iCount + 1);
		}

		for (int i = 0; i < iCount; i++) {

			int index = 0;
			float indexmax = 0;

			for (int j = 0; j < iCount; j++) {
				if (temp.get(j) == iCount + 1) {
					indexmax = cHeart.get(j);
					index = j;
					break;
				}
			}

			for (int j = 0; j < iCount; j++) {
				if (cHeart.get(j) > indexmax && temp.get(j) == iCount + 1) {
					indexmax = cHeart.get(j);
					index = j;
				}
			}
			temp.set(index, index);
			sortcHeart.add(index);
		}

		ArrayList<Integer> sleepResult = new ArrayList<Integer>();
		// A sample's label is its cluster's position in that order: with the order above, cluster
		// 0 gives 2.
		for (int i = 0; i < Number; i++) {
			for (int j = 0; j < sortcHeart.size(); j++) {
				if (rHeart.get(i) == sortcHeart.get(j)) {
					sleepResult.add(j);
					break;
				}
			}
		}

		return sleepResult;
	}
}
